/*
 * Stand-in for the emulator core (libstoid) that SToid and Loader declare their natives in. It
 * emulates no Atari ST: it keeps the emulated machine's state (TOS, disk, joystick, keys, mouse,
 * settings), runs a frame loop that calls the renderer's swapBuffers about 50 times a second,
 * writes and reads state files as plain name=value text, and shows its messages through the
 * activity's dotoast().
 */
#include <jni.h>
#include <dirent.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>

static struct {
    char tos[1024], disk[1024];
    long frames;
    int joystick, pads, mouse_x, mouse_y, mouse_button, input, sound, monochrome, compat, aaa,
        frameskip, mouseslow, drawbutton, editpad, editscreen, gl_width, gl_height, aspect,
        orientation, draws;
    int touch[6];
    unsigned char keys[256];
} st = {.compat = 1};

static volatile int paused, quit_requested, slot_to_load;
static char toast[512], clearsave[1100];
static jobject toast_activity, keyboard_activity, renderer;

static void call_void(JNIEnv *env, jobject obj, const char *name)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    (*env)->CallVoidMethod(env, obj, (*env)->GetMethodID(env, cls, name, "()V"));
}

static void message(JNIEnv *env, const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(toast, sizeof toast, fmt, ap);
    va_end(ap);
    if (toast_activity)
        call_void(env, toast_activity, "dotoast");
}

static void copy_path(JNIEnv *env, jstring path, char *to, size_t size)
{
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(to, size, "%s", s);
    (*env)->ReleaseStringUTFChars(env, path, s);
}

static jobject keep(JNIEnv *env, jobject old, jobject obj)
{
    if (old)
        (*env)->DeleteGlobalRef(env, old);
    return obj ? (*env)->NewGlobalRef(env, obj) : NULL;
}

static int readable(const char *path)
{
    FILE *f = fopen(path, "rb");
    if (f)
        fclose(f);
    return f != NULL;
}

static const char *base_name(const char *path)
{
    const char *slash = strrchr(path, '/');
    return slash ? slash + 1 : path;
}

/* The disk's path with its extension replaced by the slot number and ".sst". */
static void slot_path(int slot, char *to, size_t size)
{
    const char *dot = strrchr(st.disk, '.');
    int stem = dot && dot > strrchr(st.disk, '/') ? (int)(dot - st.disk) : (int)strlen(st.disk);
    snprintf(to, size, "%.*s%d.sst", stem, st.disk, slot);
}

static int write_state(const char *path)
{
    FILE *f = fopen(path, "w");
    if (!f)
        return 0;
    fprintf(f, "tos=%s\ndisk=%s\nframes=%ld\njoystick=%d\npads=%d\nkeys=", st.tos, st.disk, st.frames,
            st.joystick, st.pads);
    for (int i = 0; i < 256; i++)
        if (st.keys[i])
            fprintf(f, "%d ", i);
    fprintf(f, "\nmouse=%d,%d,%d\ntouch=%d,%d,%d,%d,%d,%d\ninput=%d\nsound=%d\nmonochrome=%d\ncompat=%d\n"
            "aaa=%d\nframeskip=%d\nmouseslow=%d\ndrawbutton=%d\neditpad=%d\neditscreen=%d\n"
            "gl=%dx%d\naspect=%d\norientation=%d\ndraws=%d\n",
            st.mouse_x, st.mouse_y, st.mouse_button, st.touch[0], st.touch[1], st.touch[2], st.touch[3],
            st.touch[4], st.touch[5], st.input, st.sound, st.monochrome, st.compat, st.aaa, st.frameskip,
            st.mouseslow, st.drawbutton, st.editpad, st.editscreen, st.gl_width, st.gl_height, st.aspect,
            st.orientation, st.draws);
    fclose(f);
    return 1;
}

/* Restores the disk and the frame count. */
static int load_state(const char *path)
{
    char line[1100];
    FILE *f = fopen(path, "r");
    if (!f)
        return 0;
    while (fgets(line, sizeof line, f)) {
        line[strcspn(line, "\n")] = 0;
        if (!strncmp(line, "disk=", 5))
            snprintf(st.disk, sizeof st.disk, "%s", line + 5);
        else if (!strncmp(line, "frames=", 7))
            st.frames = atol(line + 7);
    }
    fclose(f);
    return 1;
}

static int is_disk_image(const struct dirent *entry)
{
    const char *dot = strrchr(entry->d_name, '.');
    return dot && (!strcasecmp(dot, ".st") || !strcasecmp(dot, ".msa") || !strcasecmp(dot, ".stt")
                   || !strcasecmp(dot, ".zip"));
}

static int by_name(const struct dirent **a, const struct dirent **b)
{
    return strcmp((*a)->d_name, (*b)->d_name);
}

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_solravia_stoid_SToid_##name

NATIVE(void, binarywrite)(JNIEnv *env, jclass c, jstring path, jbyteArray data, jint len)
{
    char name[1024];
    copy_path(env, path, name, sizeof name);
    FILE *f = fopen(name, "wb");
    if (!f)
        return;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    fwrite(bytes, 1, len, f);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    fclose(f);
}

NATIVE(void, settospath)(JNIEnv *env, jclass c, jstring path)
{
    copy_path(env, path, st.tos, sizeof st.tos);
}

JNIEXPORT void JNICALL Java_com_solravia_stoid_Loader_setisopath(JNIEnv *env, jclass c, jstring path)
{
    copy_path(env, path, st.disk, sizeof st.disk);
}

/* A TOS image starts with the 68000's BRA.S opcode, 0x60. */
NATIVE(jboolean, Checktos)(JNIEnv *env, jclass c, jstring path)
{
    char name[1024];
    copy_path(env, path, name, sizeof name);
    FILE *f = fopen(name, "rb");
    int first = f ? fgetc(f) : EOF;
    if (f)
        fclose(f);
    return first == 0x60;
}

NATIVE(void, settoast)(JNIEnv *env, jclass c, jobject activity)
{
    toast_activity = keep(env, toast_activity, activity);
}

NATIVE(jstring, gettoast)(JNIEnv *env, jclass c)
{
    return (*env)->NewStringUTF(env, toast);
}

NATIVE(void, setKeyboard)(JNIEnv *env, jclass c, jobject activity)
{
    keyboard_activity = keep(env, keyboard_activity, activity);
}

NATIVE(void, setGLFlip)(JNIEnv *env, jclass c, jobject demoRenderer)
{
    renderer = keep(env, renderer, demoRenderer);
}

/* The emulator's run, on the calling (render) thread, until quit(). */
NATIVE(void, nativeInit)(JNIEnv *env, jclass c, jstring dataDir)
{
    char dir[1024], path[1100];
    copy_path(env, dataDir, dir, sizeof dir);
    quit_requested = 0;
    // A start that fails returns at once.
    if (!readable(st.tos) || !readable(st.disk))
        return;
    if (slot_to_load) {
        slot_path(slot_to_load, path, sizeof path);
        if (load_state(path))
            message(env, "State %d loaded", slot_to_load);
        slot_to_load = 0;
    }
    while (!quit_requested) {
        if (!paused) {
            st.frames++;
            call_void(env, renderer, "swapBuffers");
            if ((*env)->ExceptionCheck(env))
                break;
        }
        usleep(20000);
    }
    snprintf(clearsave, sizeof clearsave, "%s/quit.sst", dir);
    write_state(clearsave);
}

NATIVE(void, quit)(JNIEnv *env, jclass c) { quit_requested = 1; }

NATIVE(void, PauseEmu)(JNIEnv *env, jclass c, jint p) { paused = p; }

NATIVE(jstring, Clearsave)(JNIEnv *env, jclass c)
{
    return (*env)->NewStringUTF(env, clearsave);
}

NATIVE(void, savestate)(JNIEnv *env, jclass c, jint slot)
{
    char path[1100];
    slot_path(slot, path, sizeof path);
    message(env, write_state(path) ? "State %d saved" : "State %d not saved", slot);
}

NATIVE(void, setnumload)(JNIEnv *env, jclass c, jint slot) { slot_to_load = slot; }

NATIVE(void, loaddsk)(JNIEnv *env, jclass c)
{
    message(env, "Disk %s", base_name(st.disk));
}

/* The next disk image of the disk's folder in name order, wrapping round. */
NATIVE(void, InsertNext)(JNIEnv *env, jclass c)
{
    char dir[1024];
    struct dirent **list;
    const char *current = base_name(st.disk);
    int length = (int)(current - st.disk) - 1;
    snprintf(dir, sizeof dir, "%.*s", length > 0 ? length : 1, length >= 0 ? st.disk : ".");
    int n = scandir(dir, &list, is_disk_image, by_name);
    if (n <= 0)
        return;
    int next = 0;
    for (int i = 0; i < n; i++)
        if (!strcmp(list[i]->d_name, current))
            next = (i + 1) % n;
    snprintf(st.disk, sizeof st.disk, "%s/%s", dir, list[next]->d_name);
    for (int i = 0; i < n; i++)
        free(list[i]);
    free(list);
    message(env, "Disk %s", base_name(st.disk));
}

NATIVE(jboolean, keydown)(JNIEnv *env, jclass c, jint bits) { st.joystick |= bits; return JNI_TRUE; }

NATIVE(jboolean, keyup)(JNIEnv *env, jclass c, jint bits) { st.joystick &= ~bits; return JNI_TRUE; }

NATIVE(jboolean, keypress)(JNIEnv *env, jclass c, jint code) { st.keys[code & 255] = 1; return JNI_TRUE; }

NATIVE(jboolean, keyrelease)(JNIEnv *env, jclass c, jint code) { st.keys[code & 255] = 0; return JNI_TRUE; }

/* Bits 0-7 directions, 8 fire, 9 switch, 10 autofire, 11 keyboard. */
NATIVE(void, updatePads)(JNIEnv *env, jclass c, jint bits)
{
    int pressed = bits & ~st.pads;
    st.pads = bits;
    if (pressed & (1 << 9))
        st.input = !st.input;
    if ((pressed & (1 << 11)) && keyboard_activity)
        call_void(env, keyboard_activity, "showScreenKeyboard");
}

/* In mouse mode a touch moves the mouse and holds its button until the finger lifts. */
NATIVE(void, TouchEvt)(JNIEnv *env, jclass c, jint action, jint id, jint x, jint y, jint pressure, jint size)
{
    int touch[6] = {action, id, x, y, pressure, size};
    memcpy(st.touch, touch, sizeof touch);
    if (st.input) {
        st.mouse_x = x;
        st.mouse_y = y;
        st.mouse_button = action != 1 && action != 3 && action != 6;
    }
}

NATIVE(void, setinput)(JNIEnv *env, jclass c, jboolean v) { st.input = v; }
NATIVE(jboolean, getinput)(JNIEnv *env, jclass c) { return st.input; }
NATIVE(void, setsound)(JNIEnv *env, jclass c, jboolean v) { st.sound = v; }
NATIVE(jboolean, getsound)(JNIEnv *env, jclass c) { return st.sound; }
NATIVE(void, monochrome)(JNIEnv *env, jclass c, jboolean v) { st.monochrome = v; }
NATIVE(jboolean, getmonochrome)(JNIEnv *env, jclass c) { return st.monochrome; }
NATIVE(void, setcompat)(JNIEnv *env, jclass c, jint v) { st.compat = v; }
NATIVE(jint, getcompat)(JNIEnv *env, jclass c) { return st.compat; }
NATIVE(void, setaaa)(JNIEnv *env, jclass c, jboolean v) { st.aaa = v; }
NATIVE(void, frameskip)(JNIEnv *env, jclass c, jboolean v) { st.frameskip = v; }
NATIVE(void, mouseslow)(JNIEnv *env, jclass c, jboolean v) { st.mouseslow = v; }
NATIVE(void, drawbutton)(JNIEnv *env, jclass c, jint v) { st.drawbutton = v; }
NATIVE(void, seteditpad)(JNIEnv *env, jclass c, jboolean v) { st.editpad = v; }
NATIVE(void, seteditscreen)(JNIEnv *env, jclass c, jboolean v) { st.editscreen = v; }
NATIVE(void, setGLResize)(JNIEnv *env, jclass c, jint w, jint h) { st.gl_width = w; st.gl_height = h; }
NATIVE(void, setGLAspectratio)(JNIEnv *env, jclass c, jint v) { st.aspect = v; }
NATIVE(void, Orientation)(JNIEnv *env, jclass c, jint v) { st.orientation = v; }
NATIVE(void, setdraw)(JNIEnv *env, jclass c) { st.draws++; }
NATIVE(jint, Render)(JNIEnv *env, jclass c, jobject bitmap) { return 0; }
