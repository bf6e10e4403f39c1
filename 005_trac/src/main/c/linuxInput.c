/*
 * Console input of the TRAC interpreter on Linux: bg.alpha.trac.util.Native.linuxInput.
 * Reads the terminal a character at a time, without line buffering, and follows the
 * contract of IOHandler.InputFile: DUMP discards what was read so far, BackSpace and DEL
 * remove the last character, a negative count reads until META. The bytes read are added
 * to the given ByteBuffer; with echo each is written back to the terminal.
 */
#include <jni.h>
#include <stdlib.h>
#include <termios.h>
#include <unistd.h>

static void echoBytes(jboolean echo, const char *text, size_t len)
{
    if (echo && write(STDOUT_FILENO, text, len) < 0) {
        /* nothing to do: the terminal is gone */
    }
}

JNIEXPORT void JNICALL Java_bg_alpha_trac_util_Native_linuxInput(JNIEnv *env, jclass cls,
        jint length, jboolean echo, jbyte dump, jbyte meta, jobject outputBuffer)
{
    struct termios saved, raw;
    int tty = tcgetattr(STDIN_FILENO, &saved) == 0;
    char *text = NULL;
    jint count = 0, capacity = 0;
    char c;

    if (tty) {
        raw = saved;
        raw.c_lflag &= ~(ICANON | ECHO);
        raw.c_cc[VMIN] = 1;
        raw.c_cc[VTIME] = 0;
        tcsetattr(STDIN_FILENO, TCSANOW, &raw);
    }
    while (count != length && read(STDIN_FILENO, &c, 1) == 1) {
        if (c == dump) {
            count = 0;
            echoBytes(echo, "\n", 1);
        } else if (length < 0 && c == meta) {
            echoBytes(echo, &c, 1);
            break;
        } else if (c == 0x7F || c == 0x08) {
            if (count > 0) {
                count--;
                echoBytes(echo, "\b \b", 3);
            }
        } else {
            if (count == capacity) {
                capacity = 2 * capacity + 64;
                text = realloc(text, capacity);
            }
            text[count++] = c;
            echoBytes(echo, &c, 1);
        }
    }
    if (tty) {
        tcsetattr(STDIN_FILENO, TCSANOW, &saved);
    }

    jbyteArray bytes = (*env)->NewByteArray(env, count);
    (*env)->SetByteArrayRegion(env, bytes, 0, count, (const jbyte *) text);
    jmethodID add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, outputBuffer), "add", "([B)V");
    (*env)->CallVoidMethod(env, outputBuffer, add, bytes);
    free(text);
}
