/*
 * Stand-in for the native game engine "sdr", which is not rebuilt here. It holds the native
 * methods that the Java side calls; each writes one line through android.util.Log with the tag
 * "sdr" that names the call and its arguments, so a run shows, and a test reads, what the engine
 * was told. Its answers: renderer type 1 (OpenGL ES 2), MSAA 0, a depth buffer, no stencil
 * buffer, frame interval 1, and for getShopId the system property sdr.shopId where it is set,
 * else 1 (Google).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define FN(cls, name) JNICALL Java_net_melderix_sdr_##cls##_##name

static void say(JNIEnv *env, const char *format, ...) {
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "sdr");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, i, tag, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, log);
}

/* Says a call with its first n string arguments, each as its UTF-8 text or null. */
static void sayStrings(JNIEnv *env, const char *call, int n, jstring a, jstring b, jstring c) {
    jstring given[3] = { a, b, c };
    char line[1024];
    int used = snprintf(line, sizeof line, "%s", call);
    for (int k = 0; k < n && used < (int) sizeof line; k++) {
        const char *text = given[k] ? (*env)->GetStringUTFChars(env, given[k], NULL) : "null";
        used += snprintf(line + used, sizeof line - used, " %s", text);
        if (given[k]) (*env)->ReleaseStringUTFChars(env, given[k], text);
    }
    say(env, "%s", line);
}

static void sayTouches(JNIEnv *env, const char *call, jint count, jfloatArray xs, jfloatArray ys, jintArray ids) {
    char line[800];
    int used = snprintf(line, sizeof line, "%s %d", call, count);
    jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL);
    jfloat *y = (*env)->GetFloatArrayElements(env, ys, NULL);
    jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
    for (int k = 0; k < count && used < (int) sizeof line; k++)
        used += snprintf(line + used, sizeof line - used, " %g,%g,%d", x[k], y[k], id[k]);
    (*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
    say(env, "%s", line);
}

/* SdrRoot */
void FN(app_SdrRoot, initPaths)(JNIEnv *env, jclass c, jstring apk, jstring data, jstring cache) { sayStrings(env, "initPaths", 3, apk, data, cache); }
void FN(app_SdrRoot, init)(JNIEnv *env, jclass c, jint width, jint height) { say(env, "init %d %d", width, height); }
void FN(app_SdrRoot, onCreate)(JNIEnv *env, jclass c, jobject activity, jobject root) { say(env, "onCreate"); }
jint FN(app_SdrRoot, rendererPresetRendererType)(JNIEnv *env, jclass c) { say(env, "rendererPresetRendererType"); return 1; }
jint FN(app_SdrRoot, rendererPresetMSAA)(JNIEnv *env, jclass c) { say(env, "rendererPresetMSAA"); return 0; }
jboolean FN(app_SdrRoot, rendererPresetDepthBuffer)(JNIEnv *env, jclass c) { say(env, "rendererPresetDepthBuffer"); return JNI_TRUE; }
jboolean FN(app_SdrRoot, rendererPresetStencilBuffer)(JNIEnv *env, jclass c) { say(env, "rendererPresetStencilBuffer"); return JNI_FALSE; }
void FN(app_SdrRoot, initSoundSystem)(JNIEnv *env, jclass c) { say(env, "initSoundSystem"); }
void FN(app_SdrRoot, onGamePause)(JNIEnv *env, jclass c) { say(env, "onGamePause"); }
void FN(app_SdrRoot, onGameResume)(JNIEnv *env, jclass c) { say(env, "onGameResume"); }
void FN(app_SdrRoot, notifyScreenResized)(JNIEnv *env, jclass c, jint width, jint height) { say(env, "notifyScreenResized %d %d", width, height); }
void FN(app_SdrRoot, onTokenReceived)(JNIEnv *env, jclass c, jstring token) { sayStrings(env, "onTokenReceived", 1, token, NULL, NULL); }
void FN(app_SdrRoot, onErrorMessage)(JNIEnv *env, jclass c, jstring error) { sayStrings(env, "onErrorMessage", 1, error, NULL, NULL); }
jint FN(app_SdrRoot, getAnimationFrameInterval)(JNIEnv *env, jclass c) { say(env, "getAnimationFrameInterval"); return 1; }

void FN(app_SdrRoot, pushNotificationReceived)(JNIEnv *env, jclass c, jstring message, jstring payload, jint runState) {
    char state[12];
    snprintf(state, sizeof state, "%d", runState);
    sayStrings(env, "pushNotificationReceived", 3, message, payload, (*env)->NewStringUTF(env, state));
}

jint FN(app_SdrRoot, getShopId)(JNIEnv *env, jclass c) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "sdr.shopId"));
    int shop = 1;
    if (value != NULL) {
        const char *text = (*env)->GetStringUTFChars(env, value, NULL);
        shop = atoi(text);
        (*env)->ReleaseStringUTFChars(env, value, text);
    }
    say(env, "getShopId %d", shop);
    return shop;
}

/* SdrRenderer */
void FN(app_SdrRenderer, drawFrame)(JNIEnv *env, jobject o) { say(env, "drawFrame"); }
void FN(app_SdrRenderer, reloadContextData)(JNIEnv *env, jobject o) { say(env, "reloadContextData"); }

/* SdrActivity */
void FN(app_SdrActivity, cleanLocalRefs)(JNIEnv *env, jobject o) { say(env, "cleanLocalRefs"); }
void FN(app_SdrActivity, setMacAddress)(JNIEnv *env, jobject o, jstring hash) { sayStrings(env, "setMacAddress", 1, hash, NULL, NULL); }
void FN(app_SdrActivity, setNativeIMEI)(JNIEnv *env, jobject o, jstring imei) { sayStrings(env, "setNativeIMEI", 1, imei, NULL, NULL); }
void FN(app_SdrActivity, setNativeAndroidID)(JNIEnv *env, jobject o, jstring id) { sayStrings(env, "setNativeAndroidID", 1, id, NULL, NULL); }
void FN(app_SdrActivity, javaActivityBackgrounded)(JNIEnv *env, jobject o) { say(env, "javaActivityBackgrounded"); }
void FN(app_SdrActivity, javaActivityForegrounded)(JNIEnv *env, jobject o) { say(env, "javaActivityForegrounded"); }
void FN(app_SdrActivity, resetActiveTextField)(JNIEnv *env, jobject o) { say(env, "resetActiveTextField"); }

/* SdrEvents */
void FN(app_SdrEvents, touchBegan)(JNIEnv *env, jclass c, jint n, jfloatArray x, jfloatArray y, jintArray ids) { sayTouches(env, "touchBegan", n, x, y, ids); }
void FN(app_SdrEvents, touchMoved)(JNIEnv *env, jclass c, jint n, jfloatArray x, jfloatArray y, jintArray ids) { sayTouches(env, "touchMoved", n, x, y, ids); }
void FN(app_SdrEvents, touchEnded)(JNIEnv *env, jclass c, jint n, jfloatArray x, jfloatArray y, jintArray ids) { sayTouches(env, "touchEnded", n, x, y, ids); }
void FN(app_SdrEvents, touchCancelled)(JNIEnv *env, jclass c, jint n, jfloatArray x, jfloatArray y, jintArray ids) { sayTouches(env, "touchCancelled", n, x, y, ids); }
void FN(app_SdrEvents, keyDown)(JNIEnv *env, jclass c, jint key) { say(env, "keyDown %d", key); }
void FN(app_SdrEvents, keyUp)(JNIEnv *env, jclass c, jint key) { say(env, "keyUp %d", key); }

/* The components' listeners */
void FN(appui_TextField, textFieldDone)(JNIEnv *env, jobject o, jlong listener, jstring text) {
    char call[48];
    snprintf(call, sizeof call, "textFieldDone %lld", (long long) listener);
    sayStrings(env, call, 1, text, NULL, NULL);
}
void FN(appui_MessageBox, buttonPressed)(JNIEnv *env, jobject o, jlong pointer, jint button) { say(env, "buttonPressed %lld %d", (long long) pointer, button); }
void FN(facebook_FacebookConnector, sessionChanged)(JNIEnv *env, jobject o, jlong listener, jboolean valid) { say(env, "sessionChanged %lld %d", (long long) listener, valid); }

/* Billing */
void FN(shop_AndroidBilling, AndroidPaymentsDispatcher)(JNIEnv *env, jobject o, jstring event, jstring message) { sayStrings(env, "AndroidPaymentsDispatcher", 2, event, message, NULL); }
void FN(shop_AndroidBilling, AndroidPurchaseSuccess)(JNIEnv *env, jobject o, jstring event, jstring json, jstring signature) { sayStrings(env, "AndroidPurchaseSuccess", 3, event, json, signature); }

void FN(shop_AmazonBillingObserver, purchaseUpdated)(JNIEnv *env, jobject o, jstring sku, jint status, jstring userId, jstring receipt, jint id) {
    char call[64];
    snprintf(call, sizeof call, "purchaseUpdated %d %d", status, id);
    sayStrings(env, call, 3, sku, userId, receipt);
}
