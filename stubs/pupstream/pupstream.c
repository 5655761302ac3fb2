/*
 * Stand-in for the native PUP parser library pupstream-nvx (libpupstream-nvx.so), which is outside code that
 * cannot be had. It implements, through JNI, the 13 native methods of com.lanvalio.puzzle.pupstream.PUPStreamFactory
 * over a container format of its own, described here. The Maven build compiles it with the machine's gcc into
 * target/native/libpupstream-nvx.so, and surefire puts target/native on java.library.path.
 *
 * PUP file: what the cloud serves and parse() reads. Integers are unsigned, little-endian.
 *
 *   size  field
 *   4     magic: the bytes 'P' 'U' 'P' '1'
 *   4     firmware ID, below 0x80000000; the tracker's status gives it the same way (bytes 2..5)
 *   2     V, length of the version, 1..127
 *   V     version, printable ASCII (0x20..0x7E); the tracker's status gives it from byte 6
 *   2     N, number of nodes
 *   N nodes, one after the other:
 *   2     P, length of the path, 1..127
 *   P     path, printable ASCII, e.g. "boot/app.bin"; no two nodes have the same path
 *   4     node id
 *   4     D, size of the data
 *   D     data
 *   Nothing follows the last node.
 *
 * Node info: what getNodeInfo() gives and UpdateController sends to the tracker as PUPINFO. 140 * (N + 1) bytes:
 *   4     magic: the bytes 'P' 'U' 'P' 'I'
 *   4     firmware ID
 *   4     N
 *   128   version, NUL-padded
 *   N records of 140 bytes, one per node in file order:
 *   128   path, NUL-padded (the width of the path in the tracker's NODE_DATA status, bytes 5..132)
 *   4     node id
 *   4     D, size of the data
 *   4     CRC-32 of the data (the polynomial of zlib and java.util.zip.CRC32)
 *
 * Data flag: the last argument of getNodeSize() and getNodeData(); UpdateController passes the tracker's
 * NODE_DATA status byte 145 >> 1. It selects the bytes of the node at the given path:
 *   0 (content)    its data, D bytes
 *   1 (tree)       the 140-byte info records of the node and of every node whose path starts with path + "/",
 *                  in file order; the path "" selects every node
 *   2 (whole node) the node as it stands in the file: 2 + P + 4 + 4 + D bytes
 *
 * The stream handle that allocate() returns is a direct java.nio.ByteBuffer (made by the JVM, so the GC
 * reclaims it) holding a pointer to the parsed copy of the file; free() releases that copy.
 * Errors are the negative PUP_E* codes below; strerror() names them.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/utsname.h>

#define PUP_OK          0
#define PUP_EINVAL     -1
#define PUP_ENOMEM     -2
#define PUP_ENOTPARSED -3
#define PUP_EMAGIC     -4
#define PUP_ETRUNC     -5
#define PUP_EFORMAT    -6
#define PUP_ENOENT     -7
#define PUP_ERANGE     -8
#define PUP_ENOSPC     -9

#define FLAG_CONTENT 0
#define FLAG_TREE    1
#define FLAG_WHOLE   2

#define FIELD_SIZE  128
#define RECORD_SIZE 140
#define HANDLE_TAG  0x53505550u /* "PUPS" */

struct pup_node {
    const uint8_t *path;
    uint16_t path_len;
    uint32_t id;
    uint32_t size;
    uint32_t crc;
    const uint8_t *data;
    const uint8_t *whole; /* the node's first byte in the file */
};

struct pup {
    uint8_t *file;
    uint32_t id;
    char version[FIELD_SIZE];
    uint16_t count;
    struct pup_node nodes[];
};

struct pup_handle {
    uint32_t tag;
    struct pup *pup;
};

static int g_verbose = 0;

static uint32_t rd16(const uint8_t *p) { return p[0] | p[1] << 8; }

static uint32_t rd32(const uint8_t *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t) p[3] << 24; }

static void wr32(uint8_t *p, uint32_t v)
{
    p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24;
}

static uint32_t crc32(const uint8_t *p, uint32_t n)
{
    uint32_t c = 0xFFFFFFFFu;
    while (n--) {
        c ^= *p++;
        for (int k = 0; k < 8; k++)
            c = (c >> 1) ^ (0xEDB88320u & -(c & 1));
    }
    return ~c;
}

static int printable(const uint8_t *p, uint32_t n)
{
    for (uint32_t i = 0; i < n; i++)
        if (p[i] < 0x20 || p[i] > 0x7E)
            return 0;
    return 1;
}

static struct pup_handle *handle_of(JNIEnv *env, jobject stream)
{
    if (stream == NULL || (*env)->GetDirectBufferCapacity(env, stream) < (jlong) sizeof(struct pup_handle))
        return NULL;
    struct pup_handle *h = (*env)->GetDirectBufferAddress(env, stream);
    return h != NULL && h->tag == HANDLE_TAG ? h : NULL;
}

static int pup_of(JNIEnv *env, jobject stream, struct pup **out)
{
    struct pup_handle *h = handle_of(env, stream);
    if (h == NULL)
        return PUP_EINVAL;
    *out = h->pup;
    return h->pup == NULL ? PUP_ENOTPARSED : PUP_OK;
}

static void release(struct pup_handle *h)
{
    if (h->pup != NULL) {
        free(h->pup->file);
        free(h->pup);
        h->pup = NULL;
    }
}

/* Parses file[0..len) into a new struct pup that keeps the file. */
static int pup_parse(uint8_t *file, uint32_t len, struct pup **out)
{
    uint32_t pos = 0;
#define NEED(n) do { if (len - pos < (uint32_t) (n)) return PUP_ETRUNC; } while (0)
    NEED(4);
    if (memcmp(file, "PUP1", 4) != 0)
        return PUP_EMAGIC;
    pos = 4;
    NEED(6);
    uint32_t id = rd32(file + pos);
    uint32_t vlen = rd16(file + pos + 4);
    pos += 6;
    if (id & 0x80000000u || vlen == 0 || vlen >= FIELD_SIZE)
        return PUP_EFORMAT;
    NEED(vlen);
    if (!printable(file + pos, vlen))
        return PUP_EFORMAT;
    const uint8_t *version = file + pos;
    pos += vlen;
    NEED(2);
    uint32_t count = rd16(file + pos);
    pos += 2;

    struct pup *p = calloc(1, sizeof(struct pup) + count * sizeof(struct pup_node));
    if (p == NULL)
        return PUP_ENOMEM;
    int err = PUP_OK;
    for (uint32_t i = 0; i < count && err == PUP_OK; i++) {
        struct pup_node *n = &p->nodes[i];
        err = PUP_ETRUNC;
        if (len - pos < 2)
            break;
        n->whole = file + pos;
        n->path_len = rd16(file + pos);
        pos += 2;
        if (len - pos < n->path_len)
            break;
        err = PUP_EFORMAT;
        if (n->path_len == 0 || n->path_len >= FIELD_SIZE || !printable(file + pos, n->path_len))
            break;
        n->path = file + pos;
        pos += n->path_len;
        for (uint32_t j = 0; j < i; j++)
            if (p->nodes[j].path_len == n->path_len && memcmp(p->nodes[j].path, n->path, n->path_len) == 0)
                goto out;
        err = PUP_ETRUNC;
        if (len - pos < 8)
            break;
        n->id = rd32(file + pos);
        n->size = rd32(file + pos + 4);
        pos += 8;
        if (len - pos < n->size)
            break;
        n->data = file + pos;
        n->crc = crc32(n->data, n->size);
        pos += n->size;
        err = PUP_OK;
    }
    if (err == PUP_OK && pos != len)
        err = PUP_EFORMAT;
out:
    if (err != PUP_OK) {
        free(p);
        return err;
    }
    p->file = file;
    p->id = id;
    memcpy(p->version, version, vlen);
    p->count = count;
    *out = p;
    return PUP_OK;
#undef NEED
}

static void write_record(uint8_t *r, const struct pup_node *n)
{
    memset(r, 0, FIELD_SIZE);
    memcpy(r, n->path, n->path_len);
    wr32(r + 128, n->id);
    wr32(r + 132, n->size);
    wr32(r + 136, n->crc);
}

static const struct pup_node *find(const struct pup *p, const char *path)
{
    size_t len = strlen(path);
    for (uint32_t i = 0; i < p->count; i++)
        if (p->nodes[i].path_len == len && memcmp(p->nodes[i].path, path, len) == 0)
            return &p->nodes[i];
    return NULL;
}

/* Whether node n is the node at path or below it ("" is above every node). */
static int in_tree(const struct pup_node *n, const char *path, size_t len)
{
    if (len == 0)
        return 1;
    return n->path_len >= len && memcmp(n->path, path, len) == 0
        && (n->path_len == len || n->path[len] == '/');
}

/* The bytes that flag selects at path: *bytes points into the file, or into *owned that the caller frees. */
static int select_bytes(const struct pup *p, const char *path, jint flag,
                        const uint8_t **bytes, uint32_t *len, uint8_t **owned)
{
    *owned = NULL;
    if (flag == FLAG_TREE) {
        size_t plen = strlen(path);
        uint32_t matches = 0;
        for (uint32_t i = 0; i < p->count; i++)
            matches += in_tree(&p->nodes[i], path, plen);
        if (matches == 0)
            return PUP_ENOENT;
        uint8_t *out = malloc((size_t) matches * RECORD_SIZE);
        if (out == NULL)
            return PUP_ENOMEM;
        uint8_t *r = out;
        for (uint32_t i = 0; i < p->count; i++)
            if (in_tree(&p->nodes[i], path, plen)) {
                write_record(r, &p->nodes[i]);
                r += RECORD_SIZE;
            }
        *bytes = *owned = out;
        *len = matches * RECORD_SIZE;
        return PUP_OK;
    }
    if (flag != FLAG_CONTENT && flag != FLAG_WHOLE)
        return PUP_EINVAL;
    const struct pup_node *n = find(p, path);
    if (n == NULL)
        return PUP_ENOENT;
    *bytes = flag == FLAG_CONTENT ? n->data : n->whole;
    *len = flag == FLAG_CONTENT ? n->size : (uint32_t) (n->data + n->size - n->whole);
    return PUP_OK;
}

JNIEXPORT jint JNICALL
Java_com_lanvalio_puzzle_pupstream_PUPStreamFactory_init(JNIEnv *env, jclass cls, jstring rootfs,
                                                         jstring version, jboolean verbose)
{
    if (rootfs == NULL)
        return PUP_EINVAL;
    g_verbose = verbose;
    if (g_verbose) {
        const char *r = (*env)->GetStringUTFChars(env, rootfs, NULL);
        const char *v = version == NULL ? NULL : (*env)->GetStringUTFChars(env, version, NULL);
        fprintf(stderr, "pupstream-nvx: init rootfs=%s app=%s\n", r ? r : "?", v ? v : "?");
        if (r) (*env)->ReleaseStringUTFChars(env, rootfs, r);
        if (v) (*env)->ReleaseStringUTFChars(env, version, v);
    }
    return PUP_OK;
}

JNIEXPORT jobject JNICALL
Java_com_lanvalio_puzzle_pupstream_PUPStreamFactory_allocate(JNIEnv *env, jclass cls)
{
    jclass bb = (*env)->FindClass(env, "java/nio/ByteBuffer");
    if (bb == NULL)
        return NULL;
    jmethodID direct = (*env)->GetStaticMethodID(env, bb, "allocateDirect", "(I)Ljava/nio/ByteBuffer;");
    if (direct == NULL)
        return NULL;
    jobject stream = (*env)->CallStaticObjectMethod(env, bb, direct, (jint) sizeof(struct pup_handle));
    struct pup_handle *h = stream == NULL ? NULL : (*env)->GetDirectBufferAddress(env, stream);
    if (h == NULL)
        return NULL;
    h->tag = HANDLE_TAG;
    h->pup = NULL;
    return stream;
}

JNIEXPORT void JNICALL
Java_com_lanvalio_puzzle_pupstream_PUPStreamFactory_free(JNIEnv *env, jclass cls, jobject stream)
{
    struct pup_handle *h = handle_of(env, stream);
    if (h != NULL)
        release(h);
}

JNIEXPORT void JNICALL
Java_com_lanvalio_puzzle_pupstream_PUPStreamFactory_dump(JNIEnv *env, jclass cls, jobject stream)
{
    struct pup *p;
    if (pup_of(env, stream, &p) != PUP_OK) {
        fprintf(stderr, "pupstream-nvx: no PUP parsed\n");
        return;
    }
    fprintf(stderr, "pupstream-nvx: PUP id=%08X version=%s nodes=%u\n", p->id, p->version, p->count);
    for (uint32_t i = 0; i < p->count; i++) {
        const struct pup_node *n = &p->nodes[i];
        fprintf(stderr, "pupstream-nvx:   %.*s id=%u size=%u crc=%08X\n",
                n->path_len, (const char *) n->path, n->id, n->size, n->crc);
    }
}

JNIEXPORT jstring JNICALL
Java_com_lanvalio_puzzle_pupstream_PUPStreamFactory_strerror(JNIEnv *env, jobject self, jint err)
{
    static const char *const messages[] = {
        "Success", "Invalid argument", "Out of memory", "No PUP parsed in this stream",
        "Not a PUP file (bad magic)", "PUP file truncated", "Malformed PUP file", "No such node",
        "Offset or size beyond the node", "Buffer too small",
    };
    char buf[40];
    if (err <= 0 && err > -(jint) (sizeof(messages) / sizeof(messages[0])))
        return (*env)->NewStringUTF(env, messages[-err]);
    snprintf(buf, sizeof(buf), "Unknown error %d", (int) err);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL
Java_com_lanvalio_puzzle_pupstream_PUPStreamFactory_getArch(JNIEnv *env, jclass cls)
{
    struct utsname u;
    return (*env)->NewStringUTF(env, uname(&u) == 0 ? u.machine : "unknown");
}

JNIEXPORT jint JNICALL
Java_com_lanvalio_puzzle_pupstream_PUPStreamFactory_parse(JNIEnv *env, jclass cls, jobject stream,
                                                          jbyteArray data, jint size)
{
    struct pup_handle *h = handle_of(env, stream);
    if (h == NULL || data == NULL || size < 0 || size > (*env)->GetArrayLength(env, data))
        return PUP_EINVAL;
    release(h);
    uint8_t *file = malloc(size > 0 ? size : 1);
    if (file == NULL)
        return PUP_ENOMEM;
    (*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *) file);
    int err = pup_parse(file, (uint32_t) size, &h->pup);
    if (err != PUP_OK)
        free(file);
    if (g_verbose)
        fprintf(stderr, "pupstream-nvx: parse %d bytes: %d\n", (int) size, err);
    return err;
}

JNIEXPORT jint JNICALL
Java_com_lanvalio_puzzle_pupstream_PUPStreamFactory_parseID(JNIEnv *env, jclass cls, jobject stream)
{
    struct pup *p;
    int err = pup_of(env, stream, &p);
    return err != PUP_OK ? err : (jint) p->id;
}

JNIEXPORT jstring JNICALL
Java_com_lanvalio_puzzle_pupstream_PUPStreamFactory_parseVersion(JNIEnv *env, jclass cls, jobject stream)
{
    struct pup *p;
    return pup_of(env, stream, &p) != PUP_OK ? NULL : (*env)->NewStringUTF(env, p->version);
}

JNIEXPORT jint JNICALL
Java_com_lanvalio_puzzle_pupstream_PUPStreamFactory_getNodeInfoSize(JNIEnv *env, jclass cls, jobject stream)
{
    struct pup *p;
    return pup_of(env, stream, &p) != PUP_OK ? 0 : RECORD_SIZE * (p->count + 1);
}

JNIEXPORT jint JNICALL
Java_com_lanvalio_puzzle_pupstream_PUPStreamFactory_getNodeInfo(JNIEnv *env, jclass cls, jobject stream,
                                                                jbyteArray info, jint size)
{
    struct pup *p;
    int err = pup_of(env, stream, &p);
    if (err != PUP_OK)
        return err;
    if (info == NULL || size < 0 || size > (*env)->GetArrayLength(env, info))
        return PUP_EINVAL;
    jint need = RECORD_SIZE * (p->count + 1);
    if (size < need)
        return PUP_ENOSPC;
    uint8_t *out = calloc(1, need);
    if (out == NULL)
        return PUP_ENOMEM;
    memcpy(out, "PUPI", 4);
    wr32(out + 4, p->id);
    wr32(out + 8, p->count);
    memcpy(out + 12, p->version, strlen(p->version));
    for (uint32_t i = 0; i < p->count; i++)
        write_record(out + RECORD_SIZE * (i + 1), &p->nodes[i]);
    (*env)->SetByteArrayRegion(env, info, 0, need, (const jbyte *) out);
    free(out);
    return PUP_OK;
}

/* The selection for stream, path and flag, as select_bytes(); the path is copied out of the Java string. */
static int select_node(JNIEnv *env, jobject stream, jstring path, jint flag,
                       const uint8_t **bytes, uint32_t *len, uint8_t **owned)
{
    struct pup *p;
    int err = pup_of(env, stream, &p);
    if (err != PUP_OK)
        return err;
    if (path == NULL)
        return PUP_EINVAL;
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    if (s == NULL)
        return PUP_ENOMEM;
    err = select_bytes(p, s, flag, bytes, len, owned);
    (*env)->ReleaseStringUTFChars(env, path, s);
    return err;
}

JNIEXPORT jint JNICALL
Java_com_lanvalio_puzzle_pupstream_PUPStreamFactory_getNodeSize(JNIEnv *env, jclass cls, jobject stream,
                                                                jstring path, jint id)
{
    const uint8_t *bytes;
    uint32_t len;
    uint8_t *owned;
    if (select_node(env, stream, path, id, &bytes, &len, &owned) != PUP_OK)
        return 0; /* callers size an array with it */
    free(owned);
    return (jint) len;
}

JNIEXPORT jint JNICALL
Java_com_lanvalio_puzzle_pupstream_PUPStreamFactory_getNodeData(JNIEnv *env, jclass cls, jobject stream,
                                                                jstring path, jbyteArray data, jint offset,
                                                                jint size, jint id)
{
    const uint8_t *bytes;
    uint32_t len;
    uint8_t *owned;
    int err = select_node(env, stream, path, id, &bytes, &len, &owned);
    if (err != PUP_OK)
        return err;
    if (data == NULL || offset < 0 || size < 0 || size > (*env)->GetArrayLength(env, data))
        err = PUP_EINVAL;
    else if ((uint32_t) offset > len || (uint32_t) size > len - (uint32_t) offset)
        err = PUP_ERANGE;
    else
        (*env)->SetByteArrayRegion(env, data, 0, size, (const jbyte *) (bytes + offset));
    free(owned);
    return err;
}
