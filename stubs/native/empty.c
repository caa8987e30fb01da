/*
 * Stand-in for the FFmpeg libraries that com.welnorel.player.RtspPlayer loads after rtsp-player:
 * libavcodec-57, libavutil-55, libswresample-2, libavformat-57, libswscale-4, libavfilter-6,
 * libavdevice-57 and libpostproc-54. The real ones are Android-only binaries used by the real
 * player; the stand-in player (rtsp-player.c) needs none of them, so each name is this same empty
 * library, present only so that System.loadLibrary finds it.
 */
typedef int empty_stub_library; /* keeps the translation unit non-empty (ISO C) */
