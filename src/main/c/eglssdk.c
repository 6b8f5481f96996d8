/*
 * libeglssdk: the passport client behind com.norlavex.platform.natives.NativeManager.
 * A request native stores one pending request; run(), polled by AGPNetworkCommunicationService,
 * sends it as "GET /<request>?<form-encoded parameters>" (HTTP/1.0) to the passport host and stores
 * the reply: lines of key=<form-encoded value>, "result" being a ResultCode ordinal.
 * Every request also carries the settings (setters) and the session token.
 */
#include <ctype.h>
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define NM(f) JNICALL Java_com_norlavex_platform_natives_NativeManager_##f
#define MAXKV 48

typedef struct { char *key, *val; } kv;
typedef struct { char *p; size_t n, cap; } buf;

static kv settings[MAXKV], reply[MAXKV]; /* sent with every request / session and last reply */
static char *pending, *host;
static int pendingType, action, response, logged, showLog;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static const char *perReply[] = {"message", "ext", "payResult", "payRecords", NULL};

static void put(kv *t, const char *k, const char *v) {
	int i = 0;
	while (i < MAXKV && t[i].key && strcmp(t[i].key, k)) i++;
	if (i == MAXKV) return;
	if (t[i].key) free(t[i].val); else t[i].key = strdup(k);
	t[i].val = strdup(v);
}

static const char *get(kv *t, const char *k) {
	for (int i = 0; i < MAXKV && t[i].key; i++)
		if (!strcmp(t[i].key, k)) return t[i].val;
	return "";
}

static void clear(kv *t) {
	for (int i = 0; i < MAXKV && t[i].key; i++) {
		free(t[i].key);
		free(t[i].val);
		t[i].key = t[i].val = NULL;
	}
}

static void add(buf *b, const char *s, size_t n) {
	if (b->n + n + 1 > b->cap) b->p = realloc(b->p, b->cap = (b->n + n + 1) * 2);
	memcpy(b->p + b->n, s, n);
	b->p[b->n += n] = 0;
}

static void adds(buf *b, const char *s) { add(b, s, strlen(s)); }

static void param(buf *b, const char *k, const char *v) {
	char hex[4];
	adds(b, b->p[b->n - 1] == '?' ? "" : "&");
	adds(b, k);
	adds(b, "=");
	for (const unsigned char *s = (const unsigned char *) v; *s; s++) {
		if (isalnum(*s) || strchr("-_.~", *s)) add(b, (const char *) s, 1);
		else snprintf(hex, sizeof hex, "%%%02X", *s), add(b, hex, 3);
	}
}

static void decode(char *s) {
	char *o = s, h[3] = {0};
	for (; *s; s++) {
		if (*s == '+') *o++ = ' ';
		else if (*s == '%' && isxdigit((unsigned char) s[1]) && isxdigit((unsigned char) s[2]))
			h[0] = s[1], h[1] = s[2], *o++ = (char) strtol(h, NULL, 16), s += 2;
		else *o++ = *s;
	}
	*o = 0;
}

static char *str(JNIEnv *e, jstring js) {
	const char *c = js ? (*e)->GetStringUTFChars(e, js, NULL) : NULL;
	char *s = strdup(c ? c : "");
	if (c) (*e)->ReleaseStringUTFChars(e, js, c);
	return s;
}

static int num(JNIEnv *e, jstring js) {
	char *s = str(e, js);
	int n = atoi(s);
	free(s);
	return n;
}

/* Stores the pending request: name, request type, then (key, jstring) pairs ending with NULL. */
static void request(JNIEnv *e, const char *name, int type, ...) {
	buf b = {0};
	va_list ap;
	adds(&b, "/");
	adds(&b, name);
	adds(&b, "?");
	va_start(ap, type);
	for (const char *k; (k = va_arg(ap, const char *));) {
		char *v = str(e, va_arg(ap, jstring));
		param(&b, k, v);
		free(v);
	}
	va_end(ap);
	pthread_mutex_lock(&mu);
	for (int i = 0; i < MAXKV && settings[i].key; i++) param(&b, settings[i].key, settings[i].val);
	if (*get(reply, "token")) param(&b, "token", get(reply, "token"));
	free(pending);
	pending = b.p;
	pendingType = type;
	pthread_mutex_unlock(&mu);
}

/* One HTTP exchange; returns the body of a 200 reply, or NULL on a network failure. */
static char *fetch(const char *hostPort, const char *path) {
	char h[256], chunk[4096], *port, *body = NULL;
	struct addrinfo hints = {0}, *ai;
	struct timeval tv = {10, 0};
	buf b = {0};
	ssize_t r = -1;
	int fd, ok;
	snprintf(h, sizeof h, "%s", hostPort);
	if (!(port = strrchr(h, ':'))) return NULL;
	*port++ = 0;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(h, port, &hints, &ai)) return NULL;
	fd = socket(ai->ai_family, SOCK_STREAM, 0);
	setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
	setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
	ok = fd >= 0 && !connect(fd, ai->ai_addr, ai->ai_addrlen);
	freeaddrinfo(ai);
	if (ok) {
		buf q = {0};
		adds(&q, "GET ");
		adds(&q, path);
		adds(&q, " HTTP/1.0\r\nHost: ");
		adds(&q, hostPort);
		adds(&q, "\r\nConnection: close\r\n\r\n");
		for (size_t off = 0; ok && off < q.n; off += r) ok = (r = send(fd, q.p + off, q.n - off, MSG_NOSIGNAL)) > 0;
		while (ok && (r = recv(fd, chunk, sizeof chunk, 0)) > 0) add(&b, chunk, r);
		free(q.p);
	}
	if (fd >= 0) close(fd);
	if (ok && r == 0 && b.n > 12 && !strncmp(b.p, "HTTP/1.", 7) && atoi(b.p + 9) == 200 && (body = strstr(b.p, "\r\n\r\n")))
		body = strdup(body + 4);
	free(b.p);
	return body;
}

JNIEXPORT jint NM(run)(JNIEnv *e, jclass c) {
	pthread_mutex_lock(&mu);
	char *path = pending, *h = strdup(host ? host : "");
	int type = pendingType;
	pending = NULL;
	pthread_mutex_unlock(&mu);
	if (!path) {
		free(h);
		return 0;
	}
	char *body = fetch(h, path), *line, *save = NULL;
	int state = body ? 3 : 2;
	pthread_mutex_lock(&mu);
	action = type;
	response = 1;
	for (int i = 0; perReply[i]; i++) put(reply, perReply[i], "");
	if (!body) put(reply, "message", "The passport server cannot be reached");
	for (line = body ? strtok_r(body, "\n", &save) : NULL; line; line = strtok_r(NULL, "\n", &save)) {
		char *v = strchr(line, '=');
		if (!v) continue;
		*v++ = 0;
		decode(v);
		if (!strcmp(line, "result")) response = atoi(v);
		else put(reply, line, v);
	}
	if (body && type == 26) logged = response == 0;
	else if (body && response == 0 && type >= 7 && type <= 12) logged = 0;
	if (showLog) fprintf(stderr, "eglssdk: %s %s -> %d %s\n", h, path, body ? response : -1, get(reply, "message"));
	pthread_mutex_unlock(&mu);
	free(path);
	free(h);
	free(body);
	return state;
}

static void reset(void) {
	pthread_mutex_lock(&mu);
	clear(settings);
	clear(reply);
	free(pending);
	free(host);
	pending = host = NULL;
	action = response = logged = 0;
	pthread_mutex_unlock(&mu);
}

JNIEXPORT void NM(init)(JNIEnv *e, jclass c) { reset(); }
JNIEXPORT void NM(destroy)(JNIEnv *e, jclass c) { reset(); }

JNIEXPORT void NM(setPassportHost)(JNIEnv *e, jclass c, jstring v) {
	char *s = str(e, v);
	pthread_mutex_lock(&mu);
	free(host);
	host = s;
	pthread_mutex_unlock(&mu);
}

JNIEXPORT void NM(setShowLog)(JNIEnv *e, jclass c, jstring show, jstring autoAGM) {
	char *s = str(e, show);
	showLog = !strcmp(s, "true");
	free(s);
}

static void setting(JNIEnv *e, const char *k, jstring v) {
	char *s = str(e, v);
	pthread_mutex_lock(&mu);
	put(settings, k, s);
	pthread_mutex_unlock(&mu);
	free(s);
}

#define SETTER(f, k) JNIEXPORT void NM(f)(JNIEnv *e, jclass c, jstring v) { setting(e, k, v); }
SETTER(setPackageName, "packageName")
SETTER(setPlatformDevice, "platformDevice")
SETTER(setPlatformVersion, "platformVersion")
SETTER(setMacAddress, "macAddress")
SETTER(setAppId, "appId")
SETTER(setALAppId, "alAppId")
SETTER(setWeChatAppId, "weChatAppId")
SETTER(setQQAppId, "qqAppId")
SETTER(setGoogleClientId, "googleClientId")
SETTER(setVersion, "version")
SETTER(setUdid, "udid")
SETTER(setLocale, "locale")
SETTER(setSdkVersion, "sdkVersion")
SETTER(setPlatformIsRoot, "platformIsRoot")
SETTER(setPayAppId, "payAppId")
SETTER(setAdid, "adid")
SETTER(setADFrom, "adFrom")
SETTER(setSubgame, "subgame")
SETTER(setRoleId, "roleId")
SETTER(setLevel, "level")
SETTER(setVipLevel, "vipLevel")

static jstring value(JNIEnv *e, const char *k) {
	pthread_mutex_lock(&mu);
	jstring s = (*e)->NewStringUTF(e, get(reply, k));
	pthread_mutex_unlock(&mu);
	return s;
}

#define GETTER(f, k) JNIEXPORT jstring NM(f)(JNIEnv *e, jclass c) { return value(e, k); }
GETTER(getLoginToken, "token")
GETTER(getLoginPassportAccountId, "uid")
GETTER(getLoginPassportAccount, "account")
GETTER(getAccountMobile, "mobile")
GETTER(getAccountMail, "mail")
GETTER(getAccountRegisterTime, "registerTime")
GETTER(getAccountDeviceId, "deviceId")
GETTER(getAccountExt, "ext")
GETTER(getIdentityNumber, "idNumber")
GETTER(getPassportHost, "passportHost")
GETTER(getClientVersionStatus, "versionStatus")
GETTER(getPayResult, "payResult")
GETTER(getQueryPayResult, "payRecords")
GETTER(getPassportMessage, "message")

JNIEXPORT jint NM(getPassportRequestAction)(JNIEnv *e, jclass c) { return action; }
JNIEXPORT jint NM(getPassportResponse)(JNIEnv *e, jclass c) { return response; }
JNIEXPORT jboolean NM(isLogin)(JNIEnv *e, jclass c) { return logged; }

/* Requests: the parameter names follow what the callers pass (see the notes on NativeManager). */
JNIEXPORT void NM(requestEglsSdkProfile)(JNIEnv *e, jclass c, jstring a) {
	request(e, "requestPolicy", 1, "serverType", a, NULL);
}
JNIEXPORT void NM(requestEglsGuestLogin)(JNIEnv *e, jclass c, jstring a) {
	request(e, "loginQuick", 8, "device", a, NULL);
}
JNIEXPORT void NM(requestEglsAccountLogin)(JNIEnv *e, jclass c, jstring a, jstring b) {
	request(e, "login", 7, "account", a, "password", b, NULL);
}
/* Logins 9-12 pass (type, third-party id, third-party token); binds 14-17 pass (type, token, id). */
JNIEXPORT void NM(requestChannelAuth)(JNIEnv *e, jclass c, jstring t, jstring a, jstring b) {
	request(e, "channelAuth", num(e, t), "channel", t, "uid", a, "channelToken", b, NULL);
}
JNIEXPORT void NM(requestChannelBind)(JNIEnv *e, jclass c, jstring t, jstring a, jstring b) {
	request(e, "channelBind", num(e, t), "channel", t, "channelToken", a, "uid", b, NULL);
}
JNIEXPORT void NM(requestEglsAccountQuery)(JNIEnv *e, jclass c, jstring a) {
	request(e, "queryAccount", 26, "token", a, NULL);
}
/* (address, "MOBILE" or "MAIL", request type 37-41 as text) */
JNIEXPORT void NM(requestEglsCaptchaSend)(JNIEnv *e, jclass c, jstring a, jstring b, jstring t) {
	request(e, "captchaSend", num(e, t), "address", a, "channel", b, "type", t, NULL);
}
JNIEXPORT void NM(requestEglsCaptchaValidate)(JNIEnv *e, jclass c, jstring a) {
	request(e, "captchaValidate", 42, "captcha", a, NULL);
}
JNIEXPORT void NM(requestEglsMobileVerifyForRegister)(JNIEnv *e, jclass c, jstring a) {
	request(e, "sendMobileRegisterAuthCode", 3, "address", a, NULL);
}
JNIEXPORT void NM(requestEglsMailVerifyForRegister)(JNIEnv *e, jclass c, jstring a) {
	request(e, "sendMailRegisterAuthCode", 5, "address", a, NULL);
}
JNIEXPORT void NM(requestEglsMobileVerifyForBind)(JNIEnv *e, jclass c, jstring a) {
	request(e, "sendMobileAuthCode", 21, "address", a, NULL);
}
JNIEXPORT void NM(requestEglsMailVerifyForBind)(JNIEnv *e, jclass c, jstring a) {
	request(e, "sendMailAuthCode", 18, "address", a, NULL);
}
/* (address, password, code) */
JNIEXPORT void NM(requestEglsMobileRegister)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d) {
	request(e, "registerMobile", 4, "address", a, "password", b, "code", d, NULL);
}
JNIEXPORT void NM(requestEglsMailRegister)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d) {
	request(e, "registerMail", 6, "address", a, "password", b, "code", d, NULL);
}
/* (address, password or "", code, captcha or "") */
JNIEXPORT void NM(requestEglsMobileBind)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jstring f) {
	request(e, "bindMobile", 22, "address", a, "password", b, "code", d, "captcha", f, NULL);
}
JNIEXPORT void NM(requestEglsMailBind)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jstring f) {
	request(e, "bindMail", 19, "address", a, "password", b, "code", d, "captcha", f, NULL);
}
/* (code, captcha) */
JNIEXPORT void NM(requestEglsMobileRebind)(JNIEnv *e, jclass c, jstring a, jstring b) {
	request(e, "mobileRebind", 23, "code", a, "captcha", b, NULL);
}
JNIEXPORT void NM(requestEglsMailRebind)(JNIEnv *e, jclass c, jstring a, jstring b) {
	request(e, "mailRebind", 20, "code", a, "captcha", b, NULL);
}
JNIEXPORT void NM(requestEglsPasswordModify)(JNIEnv *e, jclass c, jstring a, jstring b) {
	request(e, "changePassword", 25, "oldPassword", a, "newPassword", b, NULL);
}
/* (account, code) */
JNIEXPORT void NM(requestEglsPasswordReset)(JNIEnv *e, jclass c, jstring a, jstring b) {
	request(e, "resetPasswordMail", 24, "account", a, "code", b, NULL);
}
/* (real name, identity card number) */
JNIEXPORT void NM(requestEglsIdentityCardVerify)(JNIEnv *e, jclass c, jstring a, jstring b) {
	request(e, "realNameAuthentication", 36, "name", a, "idNumber", b, NULL);
}
JNIEXPORT void NM(queryPay)(JNIEnv *e, jclass c) {
	request(e, "queryPay", 27, NULL);
}

#define PAY(f, name, type) JNIEXPORT void NM(f)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d) { \
	request(e, name, type, "productId", a, "amount", b, "cpOrderInfo", d, NULL); }
PAY(aliPay, "ali", 28)
PAY(aliPayWeb, "aliWeb", 29)
PAY(googlePay, "google", 32)
PAY(oneStorePay, "oneStore", 34)

JNIEXPORT void NM(myCardPay)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jstring f, jstring g, jstring h) {
	request(e, "myCard", 33, "productId", a, "amount", b, "cpOrderInfo", d, "productName", f, "otherParam", g, "sandbox", h, NULL);
}
JNIEXPORT void NM(gashPay)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jstring f, jstring g) {
	request(e, "gash", 35, "productId", a, "amount", b, "cpOrderInfo", d, "currency", f, "ip", g, NULL);
}
JNIEXPORT void NM(cardPay)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jstring f, jstring g, jstring h) {
	request(e, "card", 30, "productId", a, "amount", b, "cpOrderInfo", d, "cardType", f, "number", g, "password", h, NULL);
}
