package com.norlavex.support.utils;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

/**
 * @class ResUtil
 * @category 工具
 * @scope public
 * @description 资源
 * @method static getId() 获取ID
 * @method static setFlavorsBasePackage() 设置口味基础包名
 */
public class ResUtil
{
    //定义
    private static String defPackage;    //默认包名
    private static String flavorsBasePackage;    //口味基础包名

    /**
     * @method getArrayId
     * @param currentContext
     * 当前上下文
     * @param resultName
     * 资源名称
     * @description 获取集合ID
     */
    public static int getArrayId(Context currentContext, String resultName)
    {
        // Each getter uses the runtime package of the context and ignores flavorsBasePackage; only
        // the styleable lookups below use the flavor base package.
        defPackage = currentContext.getPackageName();
        return currentContext.getResources().getIdentifier(resultName, "array", defPackage);
    }

    /**
     * @method getColorId
     * @param currentContext
     * 当前上下文
     * @param resultName
     * 资源名称
     * @description 获取颜色ID
     */
    public static int getColorId(Context currentContext, String resultName)
    {
        defPackage = currentContext.getPackageName();
        return currentContext.getResources().getIdentifier(resultName, "color", defPackage);
    }

    /**
     * @method getDimenId
     * @param currentContext
     * 当前上下文
     * @param resultName
     * 资源名称
     * @description 获取尺寸ID
     */
    public static int getDimenId(Context currentContext, String resultName)
    {
        defPackage = currentContext.getPackageName();
        return currentContext.getResources().getIdentifier(resultName, "dimen", defPackage);
    }

    /**
     * @method getDrawableId
     * @param currentContext
     * 当前上下文
     * @param resultName
     * 资源名称
     * @description 获取位图ID
     */
    public static int getDrawableId(Context currentContext, String resultName)
    {
        defPackage = currentContext.getPackageName();
        return currentContext.getResources().getIdentifier(resultName, "drawable", defPackage);
    }

    /**
     * @method getId
     * @param currentContext
     * 当前上下文
     * @param resultName
     * 资源名称
     * @description 获取ID
     */
    public static int getId(Context currentContext, String resultName)
    {
        defPackage = currentContext.getPackageName();
        return currentContext.getResources().getIdentifier(resultName, "id", defPackage);
    }

    /**
     * @method getIdentifier
     * @param currentContext
     * 当前上下文
     * @param resultName
     * 资源名称
     * @param resultType
     * 资源类型
     * @description 获取标识符
     */
    private static Object getIdentifier(Context currentContext, String resultName, String resultType)
    {
        Object returnObj = null;

        //判断基础包名
        if (TextUtils.isEmpty(flavorsBasePackage))
        {
            defPackage = currentContext.getPackageName();
        }
        else
        {
            defPackage = flavorsBasePackage;
        }

        String classStr = defPackage + ".R";

        try
        {
            // This lookup needs the R class and its nested classes to keep their names; if the
            // lookup fails, the method returns null.
            Class<?> mClass = Class.forName(classStr);

            for (Class<?> mDClass : mClass.getClasses())
            {
                if (mDClass.getSimpleName().equals(resultType))
                {
                    for (Field field : mDClass.getFields())
                    {
                        if (field.getName().equals(resultName))
                        {
                            returnObj = field.get(null);
                            break;
                        }
                    }

                    // The search stops after the first nested class whose name matches, whether or
                    // not the field was found.
                    break;
                }
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

        return returnObj;
    }

    /**
     * @method getLayoutId
     * @param currentContext
     * 当前上下文
     * @param resultName
     * 资源名称
     * @description 获取布局ID
     */
    public static int getLayoutId(Context currentContext, String resultName)
    {
        defPackage = currentContext.getPackageName();
        return currentContext.getResources().getIdentifier(resultName, "layout", defPackage);
    }

    /**
     * @method getStringId
     * @param currentContext
     * 当前上下文
     * @param resultName
     * 资源名称
     * @description 获取字符串ID
     */
    public static int getStringId(Context currentContext, String resultName)
    {
        defPackage = currentContext.getPackageName();
        return currentContext.getResources().getIdentifier(resultName, "string", defPackage);
    }

    /**
     * @method getStyleAbleArray
     * @param currentContext
     * 当前上下文
     * @param resultName
     * 资源名称
     * @description 获取样式集合ID
     */
    public static int[] getStyleAbleArray(Context currentContext, String resultName)
    {
        // A missing name gives null. Casting null to int[] gives null, not an exception.
        return (int[]) getIdentifier(currentContext, resultName, "styleable");
    }

    /**
     * @method getStyleAbleId
     * @param currentContext
     * 当前上下文
     * @param resultName
     * 资源名称
     * @description 获取样式ID
     */
    public static int getStyleAbleId(Context currentContext, String resultName)
    {
        // A missing name, or a name whose field is an int[] array, makes this unboxing throw a
        // NullPointerException or ClassCastException.
        return (Integer) getIdentifier(currentContext, resultName, "styleable");
    }

    /**
     * @method getStyleId
     * @param currentContext
     * 当前上下文
     * @param resultName
     * 资源名称
     * @description 获取样式ID
     */
    public static int getStyleId(Context currentContext, String resultName)
    {
        defPackage = currentContext.getPackageName();
        return currentContext.getResources().getIdentifier(resultName, "style", defPackage);
    }

    /**
     * @method setFlavorsBasePackage
     * @param basePackage
     * 基础包名
     * @description 设置口味基础包名
     */
    public static void setFlavorsBasePackage(String basePackage)
    {
        flavorsBasePackage = basePackage;
    }
}
