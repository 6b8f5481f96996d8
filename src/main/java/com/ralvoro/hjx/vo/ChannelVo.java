/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.ralvoro.hjx.vo;

public class ChannelVo {
}
