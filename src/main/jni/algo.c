/*
 * Native part of the signature lock (com.dalrotia.misiglock.algorithms.Algo).
 *
 * interpolatenative: resamples the rows of a signature (x, y, pressure, size) to RESAMPLED_LENGTH
 * samples, evenly spaced over the recorded samples, so every signature comes out the same length.
 * Pause markers (x and y both PAUSE_VALUE) are left out.
 *
 * computenative: dynamic time warping between two feature sequences (rows x, y, pressure, size,
 * vx, vy) within a band of r samples around the diagonal. The local cost is the weighted squared
 * difference: geometry on x/y, pressure, size, speed on vx/vy; weights come in that order. The
 * result is the summed cost along the best path (the caller takes sqrt(cost / length)).
 */
#include <jni.h>
#include <float.h>
#include <stdlib.h>

#define RESAMPLED_LENGTH 64
#define PAUSE_VALUE -2.0f
#define ROWS 6

JNIEXPORT jobjectArray JNICALL
Java_com_dalrotia_misiglock_algorithms_Algo_interpolatenative(JNIEnv *env, jobject self,
                                                              jobjectArray data, jint dim2, jint dim3)
{
    int rows = dim2, n = dim3, i, k, valid = 0;
    jclass floatArrayClass = (*env)->FindClass(env, "[F");
    jobjectArray result = (*env)->NewObjectArray(env, rows, floatArrayClass, NULL);
    float **in = calloc(rows, sizeof(float *));
    float *out = calloc(RESAMPLED_LENGTH, sizeof(float));
    int *index = calloc(n > 0 ? n : 1, sizeof(int));

    for (i = 0; i < rows; i++) {
        jfloatArray row = (jfloatArray) (*env)->GetObjectArrayElement(env, data, i);
        int len = (*env)->GetArrayLength(env, row);
        in[i] = calloc(n > 0 ? n : 1, sizeof(float));
        (*env)->GetFloatArrayRegion(env, row, 0, len < n ? len : n, in[i]);
        (*env)->DeleteLocalRef(env, row);
    }
    /* indices of the real samples */
    for (k = 0; k < n; k++) {
        if (!(rows >= 2 && in[0][k] == PAUSE_VALUE && in[1][k] == PAUSE_VALUE)) {
            index[valid++] = k;
        }
    }
    for (i = 0; i < rows; i++) {
        jfloatArray row = (*env)->NewFloatArray(env, RESAMPLED_LENGTH);
        for (k = 0; k < RESAMPLED_LENGTH; k++) {
            if (valid == 0) {
                out[k] = 0;
            } else if (valid == 1) {
                out[k] = in[i][index[0]];
            } else {
                double pos = (double) k * (valid - 1) / (RESAMPLED_LENGTH - 1);
                int lo = (int) pos;
                double frac;
                if (lo >= valid - 1) {
                    lo = valid - 2;
                }
                frac = pos - lo;
                out[k] = (float) (in[i][index[lo]] * (1.0 - frac) + in[i][index[lo + 1]] * frac);
            }
        }
        (*env)->SetFloatArrayRegion(env, row, 0, RESAMPLED_LENGTH, out);
        (*env)->SetObjectArrayElement(env, result, i, row);
        (*env)->DeleteLocalRef(env, row);
    }

    for (i = 0; i < rows; i++) {
        free(in[i]);
    }
    free(in);
    free(out);
    free(index);
    return result;
}

/* reads up to ROWS rows of length len; missing rows stay 0 */
static float **read_rows(JNIEnv *env, jobjectArray t, int len)
{
    int i, count = (*env)->GetArrayLength(env, t);
    float **rows = calloc(ROWS, sizeof(float *));
    for (i = 0; i < ROWS; i++) {
        rows[i] = calloc(len > 0 ? len : 1, sizeof(float));
        if (i < count) {
            jfloatArray row = (jfloatArray) (*env)->GetObjectArrayElement(env, t, i);
            int rowLen = (*env)->GetArrayLength(env, row);
            (*env)->GetFloatArrayRegion(env, row, 0, rowLen < len ? rowLen : len, rows[i]);
            (*env)->DeleteLocalRef(env, row);
        }
    }
    return rows;
}

static void free_rows(float **rows)
{
    int i;
    for (i = 0; i < ROWS; i++) {
        free(rows[i]);
    }
    free(rows);
}

static double sq(float a, float b)
{
    double d = (double) a - b;
    return d * d;
}

/* a zero weight leaves its feature out, so an infinite value there cannot turn the cost into NaN */
static double local_cost(float **a, int i, float **b, int j, const float *w)
{
    double c = 0;
    if (w[0] != 0) c += w[0] * (sq(a[0][i], b[0][j]) + sq(a[1][i], b[1][j]));
    if (w[1] != 0) c += w[1] * sq(a[2][i], b[2][j]);
    if (w[2] != 0) c += w[2] * sq(a[3][i], b[3][j]);
    if (w[3] != 0) c += w[3] * (sq(a[4][i], b[4][j]) + sq(a[5][i], b[5][j]));
    return c;
}

JNIEXPORT jfloat JNICALL
Java_com_dalrotia_misiglock_algorithms_Algo_computenative(JNIEnv *env, jobject self,
                                                          jobjectArray t1, jint d1,
                                                          jobjectArray t2, jint d2,
                                                          jint r, jfloatArray weight)
{
    float w[4] = {1, 1, 1, 1};
    float **a, **b;
    double *D, result;
    int i, j, band = r < 1 ? 1 : r;
    int wlen = (*env)->GetArrayLength(env, weight);

    if (d1 <= 0 || d2 <= 0) {
        return 0;
    }
    (*env)->GetFloatArrayRegion(env, weight, 0, wlen < 4 ? wlen : 4, w);
    a = read_rows(env, t1, d1);
    b = read_rows(env, t2, d2);

    /* D[i][j]: cost of the best path from (0,0) to (i-1,j-1); row and column 0 are the border */
    D = malloc(sizeof(double) * (d1 + 1) * (d2 + 1));
    for (i = 0; i < (d1 + 1) * (d2 + 1); i++) {
        D[i] = DBL_MAX;
    }
    D[0] = 0;
    for (i = 1; i <= d1; i++) {
        /* the band follows the diagonal from (1,1) to (d1,d2) */
        int center = d1 == 1 ? 1 : 1 + (int) ((double) (i - 1) * (d2 - 1) / (d1 - 1) + 0.5);
        int from = center - band < 1 ? 1 : center - band;
        int to = center + band > d2 ? d2 : center + band;
        for (j = from; j <= to; j++) {
            double best = D[(i - 1) * (d2 + 1) + (j - 1)];
            if (D[(i - 1) * (d2 + 1) + j] < best) best = D[(i - 1) * (d2 + 1) + j];
            if (D[i * (d2 + 1) + (j - 1)] < best) best = D[i * (d2 + 1) + (j - 1)];
            if (best < DBL_MAX) {
                D[i * (d2 + 1) + j] = best + local_cost(a, i - 1, b, j - 1, w);
            }
        }
    }
    result = D[d1 * (d2 + 1) + d2];

    free(D);
    free_rows(a);
    free_rows(b);
    return (jfloat) (result < FLT_MAX ? result : FLT_MAX);
}
