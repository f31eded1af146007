/*
 * Stand-in for the native player engine (libplayerengine with its ffmpeg and DLNA libraries), the
 * network DVD drive and the SmartHub, for running the app under Robolectric in a plain JVM.
 * It implements the natives of com.android.prodvd.pfplayer that the Java code calls, with JNI,
 * libc and pthreads only: no OpenGL, no Android native API. Nothing is decoded: a PCM WAV file
 * (16-bit) plays its own samples, any other file plays silence, 1 s per 16 KB of its size (at
 * least 1 s), on a clock that runs in real time; pictures are plain placeholder boxes.
 * What a decoder would find stands as fixed facts: the picture is 720x480 on a disc and 640x360
 * in a file, at 25 frames a second; the disc's audio stream is stereo PCM; the buffer is full.
 * What the callers expect of each native: shared/notes/native-contract.md.
 *
 * Settings, each a Java system property or else an environment variable:
 *   smarthub.dir / SMARTHUB_DIR   folder the SmartHub's media server serves (one server "SmartHub",
 *                                 maker "TSST", at 127.0.0.1). Unset: no server is found.
 *   smarthub.indexing / SMARTHUB_INDEXING   the hub's indexing status, answered on TCP port 6311
 *                                 of 127.0.0.1: indexed (default), indexing or none.
 *   dvd.dir / DVD_DIR             folder standing for the disc in the DVD drive: its video files,
 *                                 sorted by name, are the titles (chapters every 60 s); a file
 *                                 REGION in it may hold the disc's region. Unset: no drive found.
 *   playlist.dir / PLAYLIST_DIR   folder of the playlists, a file each, one path a line (made if
 *                                 missing). Default: <app data folder>/playlists, the app data
 *                                 folder being the path given to WrapperSetEnvParams less its last
 *                                 part ("lib/"); no playlists if that folder does not exist.
 *   drive.state / DRIVE_STATE     file keeping the drive's region and the region changes left,
 *                                 "<region> <left>", at first "0 5" (no region yet). Default:
 *                                 <app data folder>/drive-region; kept in memory if unwritable.
 * Audio tags: the title, artist, album and genre of a WAV's LIST INFO chunk; otherwise the file's
 * name, less its extension, is the title.
 * Text subtitles (.srt, .smi) beside a played server file are handed out as addresses of a small
 * HTTP server this library runs on 127.0.0.1 (a free port).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <errno.h>
#include <fcntl.h>
#include <unistd.h>
#include <dirent.h>
#include <limits.h>
#include <time.h>
#include <sys/stat.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <arpa/inet.h>

#define US 1000000LL
#define CHAPTER (60 * US)
#define HUB_UUID "uuid:smarthub-media-server"
#define DVD_ID "smarthub-dvd"
#define J(name, ...) JNIEXPORT jint JNICALL Java_com_android_prodvd_pfplayer_##name(JNIEnv *e, jobject self, ##__VA_ARGS__)

static const char *VIDEO_EXT[] = { "avi", "mpg", "m2ts", "ts", "mpegts", "swf", "mpeg", "mp4", "vob",
	"m4v", "m1v", "3gp", "wmv", "asf", "divx", "mkv", "flv", "tp", "m2v", "mov", "xvid", "mts", "rv",
	"rmvb", "drv-ms", "dvr-ms", "mpe", 0 };
static const char *AUDIO_EXT[] = { "mp3", "aac", "ac3", "aiff", "ape", "au", "flac", "m4a", "mid",
	"mp2", "ogg", "ra", "wav", "wma", "amr", 0 };
static const char *SUB_TYPE[] = { "srt", "smi", "idx", "sub" };

typedef struct { char name[256]; int dir; } Ent;
typedef struct { char path[PATH_MAX]; long long size, off, bytes, dur; int wav, ch, rate; } Media;
enum { NONE, OPENED, PLAYING, PAUSED, STOPPED };

/* One lock for everything; waits use cv with short timeouts, so Stop and Pause never block. */
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;
/* the opened file or DVD title and its clock (base at t0, running while PLAYING) */
static struct { int state, dvd, soft, started, cue; Media m; long long base, t0, aframe, vnext; } E;
/* the disc */
static struct { int n, title, chapter, sub; char dir[PATH_MAX]; Ent *t; } D;
static struct { int loaded, region, left; char path[PATH_MAX]; } DRV = { 0, 0, 5, "" };
static struct { int on, w, h, n; long long *ts; } V;
static Ent *cwd;
static int ncwd = -1, hub_on, http_port, hub_status = 0x30;
static char cwdpath[PATH_MAX], datadir[PATH_MAX], http_file[PATH_MAX];

#define LOCK pthread_mutex_lock(&mu)
#define UNLOCK pthread_mutex_unlock(&mu)

static long long now_us(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * US + t.tv_nsec / 1000;
}

/* waits for a change of state, at most ms milliseconds; mu is held */
static void wait_ms(long long ms)
{
	struct timespec t;
	clock_gettime(CLOCK_REALTIME, &t);
	t.tv_sec += ms / 1000;
	t.tv_nsec += (ms % 1000) * 1000000L;
	if (t.tv_nsec >= 1000000000L) { t.tv_sec++; t.tv_nsec -= 1000000000L; }
	pthread_cond_timedwait(&cv, &mu, &t);
}

/* ---- JNI helpers ---- */

static void str_of(JNIEnv *e, jstring s, char *out, size_t n)
{
	const char *c;
	out[0] = 0;
	if (s && (c = (*e)->GetStringUTFChars(e, s, 0))) {
		snprintf(out, n, "%s", c);
		(*e)->ReleaseStringUTFChars(e, s, c);
	}
}

static void elem_of(JNIEnv *e, jobjectArray a, int i, char *out, size_t n)
{
	jobject s;
	out[0] = 0;
	if (!a || i < 0 || i >= (*e)->GetArrayLength(e, a))
		return;
	s = (*e)->GetObjectArrayElement(e, a, i);
	str_of(e, s, out, n);
	(*e)->DeleteLocalRef(e, s);
}

static void put_s(JNIEnv *e, jobjectArray a, int i, const char *s)
{
	jstring j;
	if (!a || i < 0 || i >= (*e)->GetArrayLength(e, a))
		return;
	j = (*e)->NewStringUTF(e, s);
	(*e)->SetObjectArrayElement(e, a, i, j);
	(*e)->DeleteLocalRef(e, j);
}

static void put_i(JNIEnv *e, jintArray a, int i, jint v)
{
	if (a && i >= 0 && i < (*e)->GetArrayLength(e, a))
		(*e)->SetIntArrayRegion(e, a, i, 1, &v);
}

static void put_j(JNIEnv *e, jlongArray a, int i, jlong v)
{
	if (a && i >= 0 && i < (*e)->GetArrayLength(e, a))
		(*e)->SetLongArrayRegion(e, a, i, 1, &v);
}

/* clears the bitmap to bg and fills the box (x, y, w, h) with fg, through Bitmap's own methods */
static void paint(JNIEnv *e, jobject bmp, int x, int y, int w, int h, jint fg, jint bg)
{
	jclass c;
	int bw, bh, i;
	if (!bmp)
		return;
	c = (*e)->GetObjectClass(e, bmp);
	(*e)->CallVoidMethod(e, bmp, (*e)->GetMethodID(e, c, "eraseColor", "(I)V"), bg);
	if ((*e)->ExceptionCheck(e))
		w = 0;
	else if ((bw = (*e)->CallIntMethod(e, bmp, (*e)->GetMethodID(e, c, "getWidth", "()I"))), (*e)->ExceptionCheck(e))
		w = 0;
	else if ((bh = (*e)->CallIntMethod(e, bmp, (*e)->GetMethodID(e, c, "getHeight", "()I"))), (*e)->ExceptionCheck(e))
		w = 0;
	else {
		if (x + w > bw) w = bw - x;
		if (y + h > bh) h = bh - y;
	}
	if (w > 0 && h > 0) {
		jint *px = malloc(sizeof(jint) * w * h);
		jintArray a = (*e)->NewIntArray(e, w * h);
		for (i = 0; i < w * h; i++)
			px[i] = fg;
		(*e)->SetIntArrayRegion(e, a, 0, w * h, px);
		(*e)->CallVoidMethod(e, bmp, (*e)->GetMethodID(e, c, "setPixels", "([IIIIIII)V"), a, 0, w, x, y, w, h);
		(*e)->DeleteLocalRef(e, a);
		free(px);
	}
	if ((*e)->ExceptionCheck(e))
		(*e)->ExceptionClear(e);
	(*e)->DeleteLocalRef(e, c);
}

/* a setting: the system property prop, or else the environment variable var; 1 if set */
static int conf(JNIEnv *e, const char *prop, const char *var, char *out)
{
	jclass c = (*e)->FindClass(e, "java/lang/System");
	jstring k = (*e)->NewStringUTF(e, prop);
	jstring v = (*e)->CallStaticObjectMethod(e, c, (*e)->GetStaticMethodID(e, c, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;"), k);
	size_t n;
	if ((*e)->ExceptionCheck(e))
		(*e)->ExceptionClear(e), v = 0;
	out[0] = 0;
	if (v)
		str_of(e, v, out, PATH_MAX);
	else if (getenv(var))
		snprintf(out, PATH_MAX, "%s", getenv(var));
	(*e)->DeleteLocalRef(e, v);
	(*e)->DeleteLocalRef(e, k);
	(*e)->DeleteLocalRef(e, c);
	n = strlen(out);
	if (n > 1 && out[n - 1] == '/')
		out[n - 1] = 0;
	return out[0] != 0;
}

/* ---- files ---- */

static int is_dir(const char *p)
{
	struct stat st;
	return !stat(p, &st) && S_ISDIR(st.st_mode);
}

static const char *base_of(const char *p)
{
	const char *b = strrchr(p, '/');
	return b ? b + 1 : p;
}

static const char *ext_of(const char *p)
{
	const char *d = strrchr(base_of(p), '.');
	return d ? d + 1 : "";
}

static int in_list(const char *x, const char **l)
{
	for (; *l; l++)
		if (!strcasecmp(x, *l))
			return 1;
	return 0;
}

/* 0 video, 1 audio, 2 other, by the extension */
static int kind_of(const char *p)
{
	return in_list(ext_of(p), VIDEO_EXT) ? 0 : in_list(ext_of(p), AUDIO_EXT) ? 1 : 2;
}

static int cmp_ent(const void *a, const void *b)
{
	const Ent *x = a, *y = b;
	return x->dir != y->dir ? y->dir - x->dir : strcmp(x->name, y->name);
}

/* entries of dir that are not hidden, folders first, sorted; what: 0 all, 1 video files, 2 files */
static int list_dir(const char *dir, int what, Ent **out)
{
	DIR *d = opendir(dir);
	struct dirent *x;
	struct stat st;
	char p[PATH_MAX];
	int n = 0, cap = 0;
	Ent *l = 0;
	*out = 0;
	if (!d)
		return -1;
	while ((x = readdir(d))) {
		snprintf(p, sizeof p, "%s/%s", dir, x->d_name);
		if (x->d_name[0] == '.' || stat(p, &st) || !(S_ISDIR(st.st_mode) || S_ISREG(st.st_mode)))
			continue;
		if (what && (S_ISDIR(st.st_mode) || (what == 1 && kind_of(x->d_name) != 0)))
			continue;
		if (n == cap)
			l = realloc(l, (cap = cap * 2 + 16) * sizeof *l);
		snprintf(l[n].name, sizeof l[n].name, "%s", x->d_name);
		l[n++].dir = S_ISDIR(st.st_mode);
	}
	closedir(d);
	if (n)
		qsort(l, n, sizeof *l, cmp_ent);
	else
		free(l), l = 0;
	*out = l;
	return n;
}

static void mkdirs(const char *dir)
{
	char p[PATH_MAX], *s;
	snprintf(p, sizeof p, "%s", dir);
	for (s = p + 1; *s; s++)
		if (*s == '/') { *s = 0; mkdir(p, 0777); *s = '/'; }
	mkdir(p, 0777);
}

static unsigned le(const unsigned char *p, int n)
{
	unsigned v = 0;
	while (n--)
		v = v << 8 | p[n];
	return v;
}

/* describes the file: a 16-bit PCM WAV by its header, any other by its size; 0, or -14 if missing */
static int probe(const char *path, Media *m)
{
	struct stat st;
	unsigned char h[16];
	long long pos = 12, n;
	int fd, fmt = 0, bits = 0;
	memset(m, 0, sizeof *m);
	snprintf(m->path, sizeof m->path, "%s", path);
	if (stat(path, &st) || !S_ISREG(st.st_mode) || (fd = open(path, O_RDONLY)) < 0)
		return -14;
	m->size = st.st_size;
	if (!strcasecmp(ext_of(path), "wav") && pread(fd, h, 12, 0) == 12 && !memcmp(h, "RIFF", 4) && !memcmp(h + 8, "WAVE", 4)) {
		while (pread(fd, h, 8, pos) == 8) {
			n = le(h + 4, 4);
			if (!memcmp(h, "fmt ", 4) && pread(fd, h, 16, pos + 8) == 16) {
				fmt = le(h, 2); m->ch = le(h + 2, 2); m->rate = le(h + 4, 4); bits = le(h + 14, 2);
			} else if (!memcmp(h, "data", 4)) {
				m->off = pos + 8;
				m->bytes = n < st.st_size - m->off ? n : st.st_size - m->off;
				break;
			}
			pos += 8 + n + (n & 1);
		}
		m->wav = fmt == 1 && bits == 16 && m->ch > 0 && m->rate > 0 && m->off > 0;
	}
	close(fd);
	if (m->wav) {
		m->dur = m->bytes / (2 * m->ch) * US / m->rate;
	} else {
		m->ch = 2;
		m->rate = 44100;
		m->dur = (st.st_size / 16384 > 1 ? st.st_size / 16384 : 1) * US;
	}
	return 0;
}

static int secs(long long us)
{
	return (int)((us + US / 2) / US);
}

static int title_media(int t, Media *m)
{
	char p[PATH_MAX];
	if (t < 0 || t >= D.n)
		return -1;
	snprintf(p, sizeof p, "%s/%s", D.dir, D.t[t].name);
	return probe(p, m);
}

static int chapters(const Media *m)
{
	int c = (int)((m->dur + CHAPTER - 1) / CHAPTER);
	return c > 0 ? c : 1;
}

/* ---- loopback servers ---- */

typedef struct { int fd; void (*fn)(int); } Srv;

static void *srv_loop(void *a)
{
	Srv s = *(Srv *)a;
	struct timeval tv = { 2, 0 };
	int c;
	free(a);
	for (;;) {
		if ((c = accept(s.fd, 0, 0)) < 0) {
			if (errno == EINTR || errno == ECONNABORTED)
				continue;
			break;
		}
		setsockopt(c, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
		s.fn(c);
		close(c);
	}
	close(s.fd);
	return 0;
}

/* listens on 127.0.0.1:port (0: a free one) with a thread answering each connection by fn */
static int serve(int port, void (*fn)(int))
{
	struct sockaddr_in a;
	socklen_t n = sizeof a;
	pthread_t t;
	int one = 1, fd = socket(AF_INET, SOCK_STREAM, 0);
	Srv *s = malloc(sizeof *s);
	memset(&a, 0, sizeof a);
	a.sin_family = AF_INET;
	a.sin_port = htons(port);
	a.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
	if (fd < 0 || bind(fd, (struct sockaddr *)&a, sizeof a) || listen(fd, 8) || getsockname(fd, (struct sockaddr *)&a, &n)) {
		fprintf(stderr, "playerengine stand-in: can't listen on 127.0.0.1:%d: %s\n", port, strerror(errno));
		if (fd >= 0)
			close(fd);
		free(s);
		return -1;
	}
	s->fd = fd;
	s->fn = fn;
	pthread_create(&t, 0, srv_loop, s);
	pthread_detach(t);
	return ntohs(a.sin_port);
}

/* the hub's status request: 5 bytes in; 5 bytes out, byte 1 the status (upper bits) */
static void hub_reply(int c)
{
	unsigned char b[5];
	int n = 0, r;
	while (n < 5 && (r = recv(c, b + n, 5 - n, 0)) > 0)
		n += r;
	b[0] = 'a';
	b[1] = (unsigned char)hub_status;
	b[2] = b[3] = b[4] = 0;
	send(c, b, 5, MSG_NOSIGNAL);
}

/* the selected text subtitle, whatever the request asks */
static void http_reply(int c)
{
	char req[4096], p[PATH_MAX], buf[8192];
	int n = 0, r, fd;
	struct stat st;
	while (n < (int)sizeof req - 1 && (r = recv(c, req + n, sizeof req - 1 - n, 0)) > 0) {
		req[n += r] = 0;
		if (strstr(req, "\r\n\r\n"))
			break;
	}
	LOCK;
	snprintf(p, sizeof p, "%s", http_file);
	UNLOCK;
	if (!*p || (fd = open(p, O_RDONLY)) < 0) {
		n = snprintf(buf, sizeof buf, "HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
		send(c, buf, n, MSG_NOSIGNAL);
		return;
	}
	fstat(fd, &st);
	n = snprintf(buf, sizeof buf, "HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: %lld\r\n"
			"Connection: close\r\n\r\n", (long long)st.st_size);
	send(c, buf, n, MSG_NOSIGNAL);
	while ((n = read(fd, buf, sizeof buf)) > 0 && send(c, buf, n, MSG_NOSIGNAL) == n)
		;
	close(fd);
}

/* ---- settings ---- */

/* the hub's folder into dir; 1 if the hub is there (its status port is then served) */
static int hub_dir(JNIEnv *e, char *dir)
{
	char s[PATH_MAX];
	int on = conf(e, "smarthub.dir", "SMARTHUB_DIR", dir) && is_dir(dir);
	conf(e, "smarthub.indexing", "SMARTHUB_INDEXING", s);
	LOCK;
	hub_status = !strcasecmp(s, "indexing") ? 0x10 : !strcasecmp(s, "none") ? 0 : 0x30;
	if (on && !hub_on)
		hub_on = serve(6311, hub_reply) > 0;
	UNLOCK;
	return on;
}

static int dvd_dir(JNIEnv *e, char *dir)
{
	return conf(e, "dvd.dir", "DVD_DIR", dir) && is_dir(dir);
}

/* the item name of the app data folder into out ("" if WrapperSetEnvParams gave none) */
static void data_item(const char *name, char *out)
{
	LOCK;
	snprintf(out, PATH_MAX, "%s%s", datadir, datadir[0] ? name : "");
	UNLOCK;
}

static void drive_load(JNIEnv *e)
{
	char p[PATH_MAX];
	FILE *f;
	int r, l;
	if (!conf(e, "drive.state", "DRIVE_STATE", p))
		data_item("drive-region", p);
	if (DRV.loaded && !strcmp(p, DRV.path))
		return;
	f = *p ? fopen(p, "r") : 0;
	LOCK;
	DRV.region = 0, DRV.left = 5;
	if (f && fscanf(f, "%d %d", &r, &l) == 2)
		DRV.region = r, DRV.left = l;
	snprintf(DRV.path, sizeof DRV.path, "%s", p);
	DRV.loaded = 1;
	UNLOCK;
	if (f)
		fclose(f);
}

/* ---- playback state (mu held) ---- */

static long long pos_us(void)
{
	long long p = E.base + (E.state == PLAYING ? now_us() - E.t0 : 0);
	return p < E.m.dur ? p : E.m.dur;
}

static void set_pos(long long p)
{
	E.base = p < 0 ? 0 : p > E.m.dur ? E.m.dur : p;
	E.t0 = now_us();
	E.aframe = E.base * E.m.rate / US;
	E.cue = -1;
	pthread_cond_broadcast(&cv);
}

static void open_media(const Media *m, int dvd, long long start)
{
	E.m = *m;
	E.dvd = dvd;
	E.started = 0;
	if (E.state == NONE)
		E.state = OPENED;
	set_pos(start);
}

/* the subtitle files beside the opened server or local file: their type indexes into t */
static int sidecars(char *base, int t[4])
{
	char p[PATH_MAX];
	int i, n = 0, have[4];
	char *dot;
	if (E.state == NONE || E.dvd)
		return 0;
	snprintf(base, PATH_MAX, "%s", E.m.path);
	if ((dot = strrchr(base, '.')) && dot > base_of(base))
		*dot = 0;
	for (i = 0; i < 4; i++) {
		snprintf(p, sizeof p, "%s.%s", base, SUB_TYPE[i]);
		have[i] = !access(p, R_OK);
	}
	for (i = 0; i < 4; i++)
		if (have[i] && (i != 2 || have[3]) && (i != 3 || !have[2]))
			t[n++] = i;
	return n;
}

/* ---- lifecycle ---- */

J(WrapperSanityCheck, jstring model, jstring lib, jobject bmp) { return 1; }
J(WrapperInit, jint cpus) { return 1; }
J(WrapperSetManufacterName, jstring name) { return 1; }
J(WrapperGetConnectionsCount) { return 0; }
J(WrapperIsMediaCorrupted) { return 0; }
J(WrapperPrintBufferingInfo, jint what) { return 0; }
J(originalPas, jint left, jint top, jint w, jint h) { return 1; }
J(initOpenGL) { return 1; }
J(closeOpenGL) { return 1; }

J(WrapperSetEnvParams, jstring model, jint n, jstring lib)
{
	char p[PATH_MAX], *s;
	size_t l;
	str_of(e, lib, p, sizeof p);
	l = strlen(p);
	if (l > 1 && p[l - 1] == '/')
		p[l - 1] = 0;
	if ((s = strrchr(p, '/')))
		s[1] = 0;
	LOCK;
	if (s)
		snprintf(datadir, sizeof datadir, "%s", p);
	UNLOCK;
	return 1;
}

J(WrapperDestroy)
{
	LOCK;
	E.state = NONE;
	free(cwd);
	cwd = 0;
	ncwd = -1;
	free(V.ts);
	memset(&V, 0, sizeof V);
	pthread_cond_broadcast(&cv);
	UNLOCK;
	return 1;
}

/* ---- media server ---- */

J(WrapperDLNALoad)
{
	char d[PATH_MAX];
	hub_dir(e, d);
	return 1;
}

J(WrapperDLNAUnload) { return 1; }

J(WrapperDLNAGetServersCount)
{
	char d[PATH_MAX];
	return hub_dir(e, d);
}

J(WrapperDLNAFillServerNames, jobjectArray names, jobjectArray makers, jobjectArray ips, jobjectArray uuids, jint n)
{
	char d[PATH_MAX];
	if (!hub_dir(e, d) || n < 1)
		return -1;
	put_s(e, names, 0, "SmartHub");
	put_s(e, makers, 0, "TSST");
	put_s(e, ips, 0, "127.0.0.1");
	put_s(e, uuids, 0, HUB_UUID);
	return 1;
}

J(WrapperDLNASelectServer, jstring uuid)
{
	char d[PATH_MAX], u[256];
	str_of(e, uuid, u, sizeof u);
	return hub_dir(e, d) && (!uuid || !strcmp(u, HUB_UUID)) ? 1 : -1;
}

/* path: "/", then folder names; the folder becomes the current one */
J(WrapperDLNAGetDirectoryChildItemsCount, jobjectArray path, jint depth)
{
	char dir[PATH_MAX], c[PATH_MAX];
	int i, n = path ? (*e)->GetArrayLength(e, path) : 0;
	Ent *l;
	if (!hub_dir(e, dir))
		return -1;
	for (i = 1; i < n && i < depth; i++) {
		elem_of(e, path, i, c, sizeof c);
		if (!*c || strchr(c, '/') || !strcmp(c, ".."))
			return -1;
		strncat(dir, "/", sizeof dir - strlen(dir) - 1);
		strncat(dir, c, sizeof dir - strlen(dir) - 1);
	}
	if ((n = list_dir(dir, 0, &l)) < 0)
		return -1;
	LOCK;
	free(cwd);
	cwd = l;
	ncwd = n;
	snprintf(cwdpath, sizeof cwdpath, "%s", dir);
	UNLOCK;
	return n;
}

J(WrapperDLNAGetCurrentDirNextChildItems, jobjectArray names, jobjectArray urls, jintArray folder,
		jlongArray durs, jintArray kinds, jint start, jint total)
{
	char dir[PATH_MAX], p[PATH_MAX];
	int i, n, len = names ? (*e)->GetArrayLength(e, names) : 0;
	Ent *l;
	Media m;
	LOCK;
	if (ncwd < 0) {
		UNLOCK;
		return -1;
	}
	if (total > ncwd)
		total = ncwd;
	if (total > len)
		total = len;
	n = start < 0 || start >= total ? 0 : total - start;
	/* a media server pages its Browse results: at most 16 items a call */
	if (n > 16) n = 16;
	l = malloc(sizeof *l * (n + 1));
	if (n)
		memcpy(l, cwd + start, sizeof *l * n);
	snprintf(dir, sizeof dir, "%s", cwdpath);
	UNLOCK;
	for (i = 0; i < n; i++) {
		snprintf(p, sizeof p, "%s/%s", dir, l[i].name);
		put_s(e, names, start + i, l[i].name);
		put_s(e, urls, start + i, p);
		put_i(e, folder, start + i, l[i].dir);
		put_j(e, durs, start + i, l[i].dir || probe(p, &m) ? 0 : secs(m.dur));
		put_i(e, kinds, start + i, l[i].dir ? 2 : kind_of(p));
	}
	free(l);
	return n;
}

J(WrapperDLNAGetRealPath, jobjectArray out)
{
	char p[PATH_MAX];
	int ok;
	LOCK;
	ok = E.state != NONE && !E.dvd;
	snprintf(p, sizeof p, "%s", E.m.path);
	UNLOCK;
	if (ok)
		put_s(e, out, 0, p);
	return ok;
}

/* ---- DVD drive ---- */

J(WrapperDLNAExecuteCommand, jint cmd, jobjectArray str, jint type)
{
	char d[PATH_MAX], s[256];
	int found = dvd_dir(e, d);
	switch (cmd) {
	case 5:
		return 1;
	case 1:
		if (found)
			put_s(e, str, 0, DVD_ID);
		return found;
	case 6:
		return found;
	case 7:
		elem_of(e, str, 0, s, sizeof s);
		return found && !strcmp(s, DVD_ID) ? 1 : -1;
	}
	return -1;
}

J(WrapperDLNAGetDVDServerNames, jobjectArray names, jobjectArray uuids, jint n)
{
	char d[PATH_MAX];
	if (!dvd_dir(e, d) || n < 1)
		return -1;
	put_s(e, names, 0, "MovieStreamerSmartHub");
	put_s(e, uuids, 0, DVD_ID);
	return 0;
}

J(WrapperGetDVDServersCount, jint i)
{
	char d[PATH_MAX];
	return dvd_dir(e, d);
}

J(WrapperDVDInit, jstring path, jint cmd)
{
	char d[PATH_MAX];
	Ent *l = 0;
	int n = dvd_dir(e, d) ? list_dir(d, 1, &l) : 0;
	LOCK;
	free(D.t);
	D.t = l;
	D.n = n > 0 ? n : 0;
	snprintf(D.dir, sizeof D.dir, "%s", d);
	D.title = D.chapter = D.sub = 0;
	UNLOCK;
	return n > 0 ? 1 : -1;
}

/* 1: the disc plays in this drive; 0: regions differ (hr[0] changes left); -1: no disc */
J(WrapperDVDCheckRegionCode, jintArray hr, jintArray disc, jintArray dev)
{
	char p[PATH_MAX];
	int r = 0, n;
	FILE *f;
	drive_load(e);
	LOCK;
	n = D.n;
	snprintf(p, sizeof p, "%s/REGION", D.dir);
	UNLOCK;
	if (!n)
		return -1;
	if ((f = fopen(p, "r"))) {
		if (fscanf(f, "%d", &r) != 1)
			r = 0;
		fclose(f);
	}
	LOCK;
	n = DRV.region;
	put_i(e, hr, 0, DRV.left);
	put_i(e, hr, 1, n);
	UNLOCK;
	put_i(e, disc, 0, r);
	put_i(e, disc, 1, r);
	put_i(e, dev, 0, n);
	put_i(e, dev, 1, n);
	return r <= 0 || r == n ? 1 : 0;
}

J(WrapperDVDChangeRegionCode, jint region)
{
	FILE *f;
	char p[PATH_MAX];
	int r, l;
	drive_load(e);
	LOCK;
	if (region < 1 || region > 8 || DRV.left <= 0) {
		UNLOCK;
		return -1;
	}
	r = DRV.region = region;
	l = --DRV.left;
	snprintf(p, sizeof p, "%s", DRV.path);
	UNLOCK;
	if (*p && (f = fopen(p, "w"))) {
		fprintf(f, "%d %d\n", r, l);
		fclose(f);
	}
	return 1;
}

J(WrapperDVDGetTitlesCount)
{
	int n;
	LOCK;
	n = D.n;
	UNLOCK;
	return n;
}

J(WrapperDVDGetDuration, jint t)
{
	Media m;
	int r;
	LOCK;
	r = title_media(t, &m) ? -1 : secs(m.dur);
	UNLOCK;
	return r;
}

J(WrapperDVDGetChaptersCount, jint t)
{
	Media m;
	int r;
	LOCK;
	r = title_media(t, &m) ? -1 : chapters(&m);
	UNLOCK;
	return r;
}

J(WrapperDVDGetProviderName, jobjectArray out)
{
	char p[PATH_MAX];
	LOCK;
	snprintf(p, sizeof p, "%s", base_of(D.dir));
	UNLOCK;
	put_s(e, out, 0, p);
	return 1;
}

J(WrapperDVDGetCurrentTitleIndex)
{
	int r;
	LOCK;
	r = D.n ? D.title : -1;
	UNLOCK;
	return r;
}

J(WrapperDVDGetCurrentChapterIndex)
{
	int r;
	LOCK;
	r = E.dvd && E.state != NONE ? (int)(pos_us() / CHAPTER) : D.n ? D.chapter : -1;
	UNLOCK;
	return r;
}

J(WrapperDVDSelectTitle, jint t)
{
	Media m;
	int r = -1;
	LOCK;
	if (!title_media(t, &m)) {
		D.title = t;
		D.chapter = 0;
		if (E.dvd && E.state != NONE)
			open_media(&m, 1, 0);
		r = 1;
	}
	UNLOCK;
	return r;
}

J(WrapperDVDSelectChapter, jint c)
{
	Media m;
	int r = -1;
	LOCK;
	if (!title_media(D.title, &m) && c >= 0 && c < chapters(&m)) {
		D.chapter = c;
		if (E.dvd && E.state != NONE)
			set_pos(c * CHAPTER);
		r = 1;
	}
	UNLOCK;
	return r;
}

J(WrapperDVDGetStreamsCount, jint type) { return type == 1 || type == 3 ? 1 : -1; }

J(WrapperDVDFillStreamNames, jint type, jint n, jobjectArray names)
{
	if (type != 1 && type != 3)
		return -1;
	if (n > 0)
		put_s(e, names, 0, type == 1 ? "Audio 1 (PCM 2ch)" : "Subtitle 1");
	return 1;
}

J(WrapperDVDSelectStream, jint type, jint i)
{
	if (type == 1)
		return i == 0 ? 1 : -1;
	if (type != 3 || i < -1 || i > 0)
		return -1;
	LOCK;
	D.sub = i;
	UNLOCK;
	return 1;
}

J(WrapperDVDGetActiveStreamIndex, jint type)
{
	int r;
	LOCK;
	r = type == 1 ? 0 : type == 3 ? D.sub : -1;
	UNLOCK;
	return r;
}

/* ---- bookmark: the drive keeps none (the app's bookmark dialog is never opened) ---- */

J(WrapperGetBookMarkInfo, jintArray sec, jintArray wh)
{
	return 0;
}

J(WrapperBookMarkPreview, jint w, jint h, jobject bmp)
{
	return 0;
}

J(WrapperResumeByBookMark)
{
	return 0;
}

/* ---- opening and playing ---- */

/* idx 0/2: a local or server file; 1/3: the title and chapter selected on the disc */
J(WrapperSetFilePath, jstring path, jint idx, jint soft, jint video, jint z)
{
	char p[PATH_MAX];
	Media m;
	long long start = 0;
	int r, dvd = idx == 1 || idx == 3;
	str_of(e, path, p, sizeof p);
	LOCK;
	if (dvd) {
		if (!(r = title_media(D.title, &m) ? -14 : 0))
			start = D.chapter * CHAPTER;
	} else if (!(r = probe(p, &m)) && kind_of(p) == 2) {
		r = -13;
	}
	if (!r) {
		E.state = NONE;
		E.soft = soft;
		open_media(&m, dvd, start < m.dur ? start : 0);
	}
	UNLOCK;
	return r ? r : 1;
}

J(WrapperGetPlaybackStatus, jstring model)
{
	int r;
	LOCK;
	r = E.state != NONE ? 0 : -15;
	UNLOCK;
	return r;
}

J(WrapperPlay)
{
	int r = 1;
	LOCK;
	if (E.state == NONE)
		r = -15;
	else if (E.state != PLAYING) {
		E.t0 = now_us();
		E.state = PLAYING;
		E.started = 0;
	}
	pthread_cond_broadcast(&cv);
	UNLOCK;
	return r;
}

J(WrapperPause)
{
	LOCK;
	if (E.state == PLAYING) {
		E.base = pos_us();
		E.state = PAUSED;
	}
	pthread_cond_broadcast(&cv);
	UNLOCK;
	return 1;
}

J(WrapperStop)
{
	LOCK;
	if (E.state != NONE) {
		E.base = pos_us();
		E.state = STOPPED;
	}
	pthread_cond_broadcast(&cv);
	UNLOCK;
	return 1;
}

J(WrapperSeekPosition, jlong us)
{
	LOCK;
	if (E.state != NONE)
		set_pos(us);
	UNLOCK;
	return 1;
}

/* {duration, position} in microseconds */
J(WrapperGetCurrentPositionInfo, jlongArray info)
{
	long long d, p;
	int on;
	LOCK;
	on = E.state != NONE;
	d = E.m.dur;
	p = pos_us();
	UNLOCK;
	if (!on)
		return 0;
	put_j(e, info, 0, d);
	put_j(e, info, 1, p);
	return 1;
}

J(WrapperAvailablePktSize, jintArray sizes, jlongArray durs)
{
	put_i(e, sizes, 0, 900);
	put_i(e, sizes, 1, 576);
	put_i(e, sizes, 2, 0);
	return 1;
}

/* one frame each 40 ms while playing; the status codes otherwise */
J(drawVideoFrame)
{
	int r = 0;
	long long t;
	LOCK;
	while (!r) {
		if (E.state == NONE)
			r = -15;
		else if (E.state == STOPPED)
			r = -7;
		else if (E.state == PAUSED)
			r = -6;
		else if (E.state == OPENED) {
			wait_ms(40);
			r = -11;
		} else if (pos_us() >= E.m.dur)
			r = -5;
		else if ((t = now_us()) < E.vnext)
			wait_ms((E.vnext - t) / 1000 + 1);
		else {
			E.vnext = t + 40000;
			r = 1;
		}
	}
	UNLOCK;
	return r;
}

/* 1/20 s of PCM s16le, at most 250 ms ahead of the clock; info = {bytes, channels, rate} */
J(WrapperGetAudioBuffer, jintArray info, jbyteArray buf)
{
	int r = 0, frame = 0, len = buf ? (*e)->GetArrayLength(e, buf) : 0;
	long long total, frames = 0, off = 0;
	Media m;
	LOCK;
	while (!r) {
		frame = 2 * E.m.ch;
		total = E.m.wav ? E.m.bytes / frame : E.m.dur * E.m.rate / US;
		if (E.state == NONE)
			r = -15;
		else if (E.state == STOPPED)
			r = -7;
		else if (E.state == OPENED || (E.state == PAUSED && !E.started)) {
			wait_ms(20);
			r = -11;
		} else if (E.state == PAUSED)
			r = -6;
		else if (E.aframe >= total)
			r = -5;
		else if (E.aframe * US / E.m.rate > pos_us() + 250000)
			wait_ms(20);
		else {
			frames = E.m.rate / 20 + 1;
			if (frames > total - E.aframe)
				frames = total - E.aframe;
			if (frames > len / frame)
				frames = len / frame;
			off = E.m.off + E.aframe * frame;
			E.aframe += frames;
			E.started = 1;
			m = E.m;
			r = frames > 0 ? (int)(frames * frame) : -11;
		}
	}
	UNLOCK;
	if (r > 0) {
		jbyte *b = calloc(1, r);
		int fd;
		if (m.wav && (fd = open(m.path, O_RDONLY)) >= 0) {
			if (pread(fd, b, r, off) < 0)
				memset(b, 0, r);
			close(fd);
		}
		(*e)->SetByteArrayRegion(e, buf, 0, r, b);
		free(b);
		put_i(e, info, 0, r);
		put_i(e, info, 1, m.ch);
		put_i(e, info, 2, m.rate);
	}
	return r;
}

/* DVD subpicture: a bar for 2 s every 10 s while the subtitle stream is on */
J(WrapperGetSubtitleBuffer, jobject bmp)
{
	int r = 1;
	long long p = 0;
	LOCK;
	if (E.state == NONE)
		r = -15;
	else if (E.state == STOPPED)
		r = -7;
	else if (E.state == PAUSED)
		r = -6;
	else if (E.state == PLAYING && (p = pos_us()) >= E.m.dur)
		r = -5;
	else if (E.state == PLAYING && E.dvd && D.sub >= 0 && p / (10 * US) != E.cue && p % (10 * US) < 2 * US) {
		E.cue = (int)(p / (10 * US));
		r = 2000;
	} else {
		wait_ms(100);
		r = 0;
	}
	UNLOCK;
	if (r == 2000)
		paint(e, bmp, 720 / 5, 480 * 3 / 4, 720 * 3 / 5, 480 / 8, 0xC0FFFFFF, 0);
	return r;
}

/* ---- information ---- */

J(WrapperGetVideoInfo, jintArray wh)
{
	int dvd;
	LOCK;
	dvd = E.dvd;
	UNLOCK;
	put_i(e, wh, 0, dvd ? 720 : 640);
	put_i(e, wh, 1, dvd ? 480 : 360);
	return 1;
}

J(WrapperGetVideoAspectRatio, jdoubleArray ar)
{
	jdouble r;
	LOCK;
	r = E.dvd ? 720.0 / 480 : 640.0 / 360;
	UNLOCK;
	if (ar && (*e)->GetArrayLength(e, ar) > 0)
		(*e)->SetDoubleArrayRegion(e, ar, 0, 1, &r);
	return 1;
}

J(WrapperGetMediaInfo, jobjectArray fmt, jintArray counts, jintArray active, jlongArray size)
{
	Media m;
	int on, dvd, sub, video;
	LOCK;
	on = E.state != NONE;
	m = E.m;
	dvd = E.dvd;
	sub = D.sub;
	UNLOCK;
	if (!on)
		return -15;
	video = dvd || kind_of(m.path) == 0;
	put_s(e, fmt, 0, dvd ? "DVD-Video" : ext_of(m.path));
	put_s(e, fmt, 1, "");
	put_i(e, counts, 0, video);
	put_i(e, counts, 1, 1);
	put_i(e, counts, 2, dvd);
	put_i(e, counts, 3, 0);
	put_i(e, active, 0, video ? 0 : -1);
	put_i(e, active, 1, 0);
	put_i(e, active, 2, dvd ? sub : -1);
	put_i(e, active, 3, -1);
	put_j(e, size, 0, m.size);
	return 1;
}

J(WrapperGetCodecInfo, jint type, jint k, jintArray info, jobjectArray name)
{
	Media m;
	int on, dvd;
	LOCK;
	on = E.state != NONE;
	m = E.m;
	dvd = E.dvd;
	UNLOCK;
	if (!on || k != 0)
		return -1;
	if (type == 0 && (dvd || kind_of(m.path) == 0)) {
		put_i(e, info, 0, dvd ? 720 : 640);
		put_i(e, info, 1, dvd ? 480 : 360);
		put_i(e, info, 2, 25);
		put_i(e, info, 3, 1);
		put_s(e, name, 0, "placeholder");
		return 1;
	}
	if (type != 1)
		return -1;
	put_i(e, info, 0, m.ch);
	put_i(e, info, 1, m.rate);
	put_s(e, name, 0, m.wav ? "pcm_s16le" : "silence");
	return 1;
}

/* 1: quality %; 2: DVD subpicture size; 3: low resolution allowed; 4: seekable; 5: fast enough */
J(WrapperGetCodecTagParams, jint tag, jintArray out)
{
	int soft, dvd;
	LOCK;
	soft = E.soft;
	dvd = E.dvd;
	UNLOCK;
	switch (tag) {
	case 1:
		put_i(e, out, 0, soft == 2 ? 50 : soft == 3 ? 25 : 100);
		return 1;
	case 2:
		if (!dvd)
			return -1;
		put_i(e, out, 0, 720);
		put_i(e, out, 1, 480);
		return 1;
	case 3: case 4: case 5:
		put_i(e, out, 0, 1);
		return 1;
	}
	return -1;
}

J(WrapperGetStreamsInfo, jint type, jintArray info)
{
	int dvd;
	LOCK;
	dvd = E.dvd;
	UNLOCK;
	put_i(e, info, 1, type == 3 && dvd);
	return 1;
}

/* ---- tags and thumbnails ---- */

/* title, artist, album and genre from a WAV's LIST INFO chunk (INAM, IART, IPRD, IGNR), if it has them */
static void wav_tags(const char *path, char tag[4][256])
{
	static const char ID[4][5] = { "INAM", "IART", "IPRD", "IGNR" };
	unsigned char h[8];
	long long pos = 12, k, n, m;
	int fd = strcasecmp(ext_of(path), "wav") ? -1 : open(path, O_RDONLY), i;
	while (fd >= 0 && pread(fd, h, 8, pos) == 8) {
		n = le(h + 4, 4);
		if (!memcmp(h, "LIST", 4) && pread(fd, h, 4, pos + 8) == 4 && !memcmp(h, "INFO", 4))
			for (k = pos + 12; k + 8 <= pos + 8 + n && pread(fd, h, 8, k) == 8; k += 8 + m + (m & 1)) {
				m = le(h + 4, 4);
				for (i = 0; i < 4; i++)
					if (!memcmp(h, ID[i], 4) && pread(fd, tag[i], m < 255 ? m : 255, k + 8) >= 0)
						tag[i][m < 255 ? m : 255] = 0;
			}
		pos += 8 + n + (n & 1);
	}
	if (fd >= 0)
		close(fd);
}

J(WrapperGetAudioTagInfo, jstring path, jobjectArray tags, jintArray ints, jbyteArray img, jint flags)
{
	char p[PATH_MAX], *dot, tag[4][256] = { "" };
	Media m;
	int i;
	str_of(e, path, p, sizeof p);
	if (probe(p, &m))
		return -14;
	wav_tags(m.path, tag);
	snprintf(p, sizeof p, "%s", *tag[0] ? tag[0] : base_of(m.path));
	if (!*tag[0] && (dot = strrchr(p, '.')) && dot > p)
		*dot = 0;
	put_s(e, tags, 0, p);
	for (i = 1; i < 5; i++)
		put_s(e, tags, i, i < 4 ? tag[i] : "");
	put_i(e, ints, 2, secs(m.dur));
	put_i(e, ints, 3, 0);
	return 1;
}

J(WrapperGetVideoTagInfo, jstring path, jintArray ints, jlongArray durs, jobject bmp)
{
	char p[PATH_MAX];
	Media m;
	str_of(e, path, p, sizeof p);
	if (probe(p, &m))
		return -14;
	paint(e, bmp, 0, 0, 0, 0, 0, 0xFF404040);
	put_j(e, durs, 1, secs(m.dur));
	return 1;
}

/* ---- subtitles ---- */

J(WrapperDLNAGetSubtitlesCount)
{
	char b[PATH_MAX];
	int t[4], n;
	LOCK;
	n = sidecars(b, t);
	UNLOCK;
	return n;
}

J(WrapperDLNAFillSubtitlesNames, jobjectArray names, jint max)
{
	char b[PATH_MAX];
	int t[4], n, i;
	LOCK;
	n = sidecars(b, t);
	UNLOCK;
	for (i = 0; i < n && i < max; i++)
		put_s(e, names, i, SUB_TYPE[t[i]]);
	return i;
}

/* srt/smi: out[0] = its http address on 127.0.0.1; idx/sub: kept for WrapperCreateVobSubtitle */
J(WrapperDLNASelectSubtitle, jint i, jstring type, jobjectArray out)
{
	char b[PATH_MAX], u[64];
	int t[4], n;
	LOCK;
	n = sidecars(b, t);
	if (i < 0 || i >= n) {
		UNLOCK;
		return -1;
	}
	u[0] = 0;
	if (t[i] < 2) {
		snprintf(http_file, sizeof http_file, "%s.%s", b, SUB_TYPE[t[i]]);
		if (!http_port)
			http_port = serve(0, http_reply);
		if (http_port > 0)
			snprintf(u, sizeof u, "http://127.0.0.1:%d/subtitle.%s", http_port, SUB_TYPE[t[i]]);
	}
	UNLOCK;
	put_s(e, out, 0, u);
	return 1;
}

static int valid_utf8(const unsigned char *s, int n)
{
	int i = 0, k;
	while (i < n) {
		k = s[i] < 0x80 ? 0 : (s[i] & 0xE0) == 0xC0 ? 1 : (s[i] & 0xF0) == 0xE0 ? 2 : (s[i] & 0xF8) == 0xF0 ? 3 : -1;
		if (k < 0 || i + k >= n)
			return 0;
		for (i++; k--; i++)
			if ((s[i] & 0xC0) != 0x80)
				return 0;
	}
	return 1;
}

J(WrapperGetEncodingType, jbyteArray data, jint size, jobjectArray out)
{
	int n = data ? (*e)->GetArrayLength(e, data) : 0;
	unsigned char *b;
	const char *enc;
	if (size < n)
		n = size;
	if (n < 0)
		n = 0;
	b = malloc(n + 1);
	if (n)
		(*e)->GetByteArrayRegion(e, data, 0, n, (jbyte *)b);
	if (n >= 2 && b[0] == 0xFF && b[1] == 0xFE)
		enc = "UTF-16LE";
	else if (n >= 2 && b[0] == 0xFE && b[1] == 0xFF)
		enc = "UTF-16BE";
	else
		enc = valid_utf8(b, n) ? "UTF-8" : "ISO-8859-1";
	free(b);
	put_s(e, out, 0, enc);
	return 1;
}

/* VobSub: the timestamps of the .idx; each picture a plain box at the top of the bitmap */
J(WrapperCreateVobSubtitle, jstring idx, jstring sub, jlong startMs, jint dlna)
{
	char i[PATH_MAX], s[PATH_MAX], line[512];
	int w = 720, h = 480, n = 0, t[4], a, b, c, d;
	long long *ts = 0;
	FILE *f;
	if (dlna) {
		s[0] = 0;
		LOCK;
		sidecars(s, t);
		UNLOCK;
		snprintf(i, sizeof i, "%s.idx", s);
		strncat(s, ".sub", sizeof s - strlen(s) - 1);
	} else {
		str_of(e, idx, i, sizeof i);
		str_of(e, sub, s, sizeof s);
	}
	if (access(s, R_OK) || !(f = fopen(i, "r")))
		return -1;
	while (fgets(line, sizeof line, f)) {
		if (sscanf(line, "size: %dx%d", &a, &b) == 2 && a > 0 && b > 0)
			w = a, h = b;
		else if (sscanf(line, "timestamp: %d:%d:%d:%d", &a, &b, &c, &d) == 4) {
			ts = realloc(ts, sizeof *ts * (n + 1));
			ts[n++] = ((a * 60LL + b) * 60 + c) * 1000 + d;
		}
	}
	fclose(f);
	LOCK;
	free(V.ts);
	V.on = 1;
	V.w = w;
	V.h = h;
	V.n = n;
	V.ts = ts;
	UNLOCK;
	return 1;
}

J(WrapperGetVobSubtitleResalution, jintArray wh)
{
	int w, h;
	LOCK;
	w = V.on ? V.w : 720;
	h = V.on ? V.h : 480;
	UNLOCK;
	put_i(e, wh, 0, w);
	put_i(e, wh, 1, h);
	return 1;
}

/* the cue showing at or after t ms: pts, display time, rect {x, y, w, h}; 0 past the last */
J(WrapperGetVobSubtitlePicture, jlong t, jobject bmp, jlongArray pts, jintArray disp, jintArray rect)
{
	int i, n, w, h, d = 0;
	long long start = 0;
	LOCK;
	if (!V.on) {
		UNLOCK;
		return -1;
	}
	for (i = 0; i < V.n; i++) {
		start = V.ts[i];
		d = i + 1 < V.n && V.ts[i + 1] - start < 2000 ? (int)(V.ts[i + 1] - start) : 2000;
		if (start + d >= t)
			break;
	}
	w = V.w;
	h = V.h;
	n = V.n;
	UNLOCK;
	if (i >= n)
		return 0;
	paint(e, bmp, w / 5, 0, w * 3 / 5, h / 8, 0xFFFFFFFF, 0);
	put_j(e, pts, 0, start);
	put_i(e, disp, 0, d);
	put_i(e, rect, 0, w / 5);
	put_i(e, rect, 1, 0);
	put_i(e, rect, 2, w * 3 / 5);
	put_i(e, rect, 3, h / 8);
	return 1;
}

J(WrapperCloseVobSubtitle)
{
	LOCK;
	free(V.ts);
	memset(&V, 0, sizeof V);
	UNLOCK;
	return 1;
}

/* ---- playlists: a file each in the playlist folder, one path a line ---- */

/* the setting's folder is made with its parents, the default one only inside the app data folder */
static int pl_dir(JNIEnv *e, char *d)
{
	if (conf(e, "playlist.dir", "PLAYLIST_DIR", d))
		mkdirs(d);
	else if (data_item("playlists", d), *d)
		mkdir(d, 0777);
	return *d && is_dir(d);
}

static FILE *pl_open(JNIEnv *e, jstring name, const char *mode)
{
	char d[PATH_MAX], n[256], p[PATH_MAX + 256];
	str_of(e, name, n, sizeof n);
	if (!pl_dir(e, d) || !*n || strchr(n, '/'))
		return 0;
	snprintf(p, sizeof p, "%s/%s", d, n);
	return fopen(p, mode);
}

/* the next non-empty line of f into l, without its line end */
static int pl_line(FILE *f, char *l, int n)
{
	while (fgets(l, n, f)) {
		l[strcspn(l, "\r\n")] = 0;
		if (*l)
			return 1;
	}
	return 0;
}

J(WrapperGetPlaylistsCount)
{
	char d[PATH_MAX];
	Ent *l = 0;
	int n = pl_dir(e, d) ? list_dir(d, 2, &l) : 0;
	free(l);
	return n > 0 ? n : 0;
}

J(WrapperFillPlaylistsName, jobjectArray names, jint max)
{
	char d[PATH_MAX];
	Ent *l = 0;
	int i, n = pl_dir(e, d) ? list_dir(d, 2, &l) : 0;
	for (i = 0; i < max; i++)
		put_s(e, names, i, i < n ? l[i].name : "");
	free(l);
	return n < max ? (n > 0 ? n : 0) : max;
}

J(WrapperGetPlaylistItemsCount, jstring name)
{
	char l[PATH_MAX];
	int n = 0;
	FILE *f = pl_open(e, name, "r");
	if (!f)
		return 0;
	while (pl_line(f, l, sizeof l))
		n++;
	fclose(f);
	return n;
}

J(WrapperFillPlaylistItemsName, jstring name, jobjectArray items, jint max)
{
	char l[PATH_MAX];
	int i, n = 0;
	FILE *f = pl_open(e, name, "r");
	while (f && n < max && pl_line(f, l, sizeof l))
		put_s(e, items, n++, l);
	for (i = n; i < max; i++)
		put_s(e, items, i, "");
	if (f)
		fclose(f);
	return n;
}

J(WrapperSavePlaylist, jstring name, jobjectArray items, jint n)
{
	char l[PATH_MAX];
	int i;
	FILE *f = pl_open(e, name, "w");
	if (!f)
		return -1;
	for (i = 0; i < n; i++) {
		elem_of(e, items, i, l, sizeof l);
		if (*l)
			fprintf(f, "%s\n", l);
	}
	fclose(f);
	return n;
}

J(WrapperDeletePlaylist, jstring name)
{
	char d[PATH_MAX], n[256], p[PATH_MAX + 256];
	str_of(e, name, n, sizeof n);
	if (!pl_dir(e, d) || !*n || strchr(n, '/'))
		return 0;
	snprintf(p, sizeof p, "%s/%s", d, n);
	return unlink(p) ? 0 : 1;
}
