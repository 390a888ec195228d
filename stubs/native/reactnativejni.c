/*
 * Stand-in for React Native's native bridge library libreactnativejni (part of the React
 * Native host, not to be had for this machine): only what the module's events need, a
 * WritableNativeMap of string values that prints itself as JSON. The map lives in C memory
 * held by Countable.mInstance, as the real bridge does.
 */
#include <jni.h>
#include <stdlib.h>
#include <stdint.h>
#include <string.h>

typedef struct Entry {
    char *key;
    char *value;
    struct Entry *next;
} Entry;

typedef struct {
    Entry *first;
} Map;

static jfieldID instance_field(JNIEnv *env) {
    jclass countable = (*env)->FindClass(env, "com/facebook/jni/Countable");
    return (*env)->GetFieldID(env, countable, "mInstance", "J");
}

static Map *map_of(JNIEnv *env, jobject self) {
    return (Map *) (intptr_t) (*env)->GetLongField(env, self, instance_field(env));
}

static char *copy(JNIEnv *env, jstring text) {
    if (text == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    char *result = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return result;
}

JNIEXPORT void JNICALL Java_com_facebook_react_bridge_NativeMap_initialize(JNIEnv *env, jobject self) {
    (*env)->SetLongField(env, self, instance_field(env), (jlong) (intptr_t) calloc(1, sizeof(Map)));
}

JNIEXPORT void JNICALL Java_com_facebook_jni_Countable_dispose(JNIEnv *env, jobject self) {
    Map *map = map_of(env, self);
    if (map == NULL) {
        return;
    }
    for (Entry *entry = map->first, *next; entry != NULL; entry = next) {
        next = entry->next;
        free(entry->key);
        free(entry->value);
        free(entry);
    }
    free(map);
    (*env)->SetLongField(env, self, instance_field(env), 0);
}

JNIEXPORT void JNICALL Java_com_facebook_react_bridge_WritableNativeMap_putString(JNIEnv *env, jobject self, jstring key, jstring value) {
    Map *map = map_of(env, self);
    Entry **at = &map->first;
    char *name = copy(env, key);
    while (*at != NULL && strcmp((*at)->key, name) != 0) {
        at = &(*at)->next;
    }
    if (*at == NULL) {
        *at = calloc(1, sizeof(Entry));
        (*at)->key = name;
    } else {
        free(name);
        free((*at)->value);
    }
    (*at)->value = copy(env, value);
}

static void append(char **out, size_t *length, const char *text, int quoted) {
    size_t extra = strlen(text) * 2 + 3;
    *out = realloc(*out, *length + extra + 1);
    char *end = *out + *length;
    if (quoted) *end++ = '"';
    for (; *text; text++) {
        if (quoted && (*text == '"' || *text == '\\')) *end++ = '\\';
        *end++ = *text;
    }
    if (quoted) *end++ = '"';
    *end = 0;
    *length = end - *out;
}

JNIEXPORT jstring JNICALL Java_com_facebook_react_bridge_NativeMap_toString(JNIEnv *env, jobject self) {
    Map *map = map_of(env, self);
    char *out = NULL;
    size_t length = 0;
    append(&out, &length, "{", 0);
    for (Entry *entry = map == NULL ? NULL : map->first; entry != NULL; entry = entry->next) {
        append(&out, &length, entry->key, 1);
        append(&out, &length, ":", 0);
        append(&out, &length, entry->value == NULL ? "null" : entry->value, entry->value != NULL);
        if (entry->next != NULL) {
            append(&out, &length, ",", 0);
        }
    }
    append(&out, &length, "}", 0);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}
