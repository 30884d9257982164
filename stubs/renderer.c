/*
 * Stand-in for the engine's native renderer, which can't be had here. It prints what it is given
 * on System.out and, as the player does when it opens a file, sets up the three motion sensors.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *text)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
			(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println",
			"(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_brilalix_engine_BrilalixAndroid_setFilePathOnNative(
		JNIEnv *env, jclass android, jstring path, jint viewTypeId)
{
	const char *setups[] = { "setupAccelerometer", "setupGyroscope", "setupMagneticField" };
	char text[4200];
	const char *chars;

	if (path == NULL)
	{
		say(env, "renderer: no file");
		return;
	}
	chars = (*env)->GetStringUTFChars(env, path, NULL);
	snprintf(text, sizeof text, "renderer: file %s, view type %d", chars, (int) viewTypeId);
	(*env)->ReleaseStringUTFChars(env, path, chars);
	say(env, text);
	for (int i = 0; i < 3; i++)
	{
		(*env)->CallStaticVoidMethod(env, android,
				(*env)->GetStaticMethodID(env, android, setups[i], "()V"));
	}
}

static void reading(JNIEnv *env, const char *sensor, jfloat x, jfloat y, jfloat z)
{
	char text[100];

	snprintf(text, sizeof text, "renderer: %s %g %g %g", sensor, x, y, z);
	say(env, text);
}

JNIEXPORT void JNICALL Java_com_brilalix_engine_MotionSensor_updateAccelerometerNative(
		JNIEnv *env, jclass sensor, jfloat x, jfloat y, jfloat z)
{
	reading(env, "accelerometer", x, y, z);
}

JNIEXPORT void JNICALL Java_com_brilalix_engine_MotionSensor_updateGyroscopeNative(
		JNIEnv *env, jclass sensor, jfloat x, jfloat y, jfloat z)
{
	reading(env, "gyroscope", x, y, z);
}

JNIEXPORT void JNICALL Java_com_brilalix_engine_MotionSensor_updateMagneticFieldNative(
		JNIEnv *env, jclass sensor, jfloat x, jfloat y, jfloat z)
{
	reading(env, "magnetic field", x, y, z);
}
