/*
 * Integer fixed-point maths with 10 fractional bits, where ONE (1024) stands for 1.0 and a full
 * turn is also 1024. sin reads a half-wave table and takes its sign from the half-turn bit, and
 * cos shifts the angle by a quarter turn. mul multiplies two fixed-point values, and sqrt runs
 * Newton–Raphson on a fixed-point input. All results are fixed-point as well.
 */
package com.velletra;

public class FazziMath {
    public static final int COMA_POINT = 10;
    public static final int ONE = 1024;
    public static final int DEGREE_360 = 1024;
    public static final int DEGREE_270 = 768;
    public static final int DEGREE_180 = 512;
    public static final int DEGREE_90 = 256;
    public static final int DEGREE_45 = 128;
    /**
     * 1024 / 12 = 85.33, truncated.
     */
    public static final int DEGREE_30 = 85;

    /**
     * Half a sine wave in 10-bit fixed point, one entry per angle unit over half a turn, rising to
     * 1024 mid-table and falling back to 0.
     */
    public static final int SIN[] = {0, 6, 12, 18, 25, 31, 37, 43, 50, 56, 62, 69, 75, 81, 87, 94, 100, 106, 112, 119, 125, 131, 137, 144, 150, 156, 162, 168, 175, 181, 187, 193, 199, 205, 212, 218, 224, 230, 236, 242, 248, 254, 260, 267, 273, 279, 285, 291, 297, 303, 309, 315, 321, 327, 333, 339, 344, 350, 356, 362, 368, 374, 380, 386, 391, 397, 403, 409, 414, 420, 426, 432, 437, 443, 449, 454, 460, 466, 471, 477, 482, 488, 493, 499, 504, 510, 515, 521, 526, 531, 537, 542, 547, 553, 558, 563, 568, 574, 579, 584, 589, 594, 599, 604, 609, 615, 620, 625, 629, 634, 639, 644, 649, 654, 659, 664, 668, 673, 678, 683, 687, 692, 696, 701, 706, 710, 715, 719, 724, 728, 732, 737, 741, 745, 750, 754, 758, 762, 767, 771, 775, 779, 783, 787, 791, 795, 799, 803, 807, 811, 814, 818, 822, 826, 829, 833, 837, 840, 844, 847, 851, 854, 858, 861, 865, 868, 871, 875, 878, 881, 884, 887, 890, 894, 897, 900, 903, 906, 908, 911, 914, 917, 920, 922, 925, 928, 930, 933, 936, 938, 941, 943, 946, 948, 950, 953, 955, 957, 959, 962, 964, 966, 968, 970, 972, 974, 976, 978, 979, 981, 983, 985, 986, 988, 990, 991, 993, 994, 996, 997, 999, 1000, 1001, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1011, 1012, 1013, 1014, 1015, 1016, 1017, 1017, 1018, 1019, 1019, 1020, 1020, 1021, 1021, 1022, 1022, 1022, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1024, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1022, 1022, 1022, 1021, 1021, 1020, 1020, 1019, 1019, 1018, 1017, 1017, 1016, 1015, 1014, 1013, 1012, 1011, 1010, 1009, 1008, 1007, 1006, 1005, 1004, 1003, 1001, 1000, 999, 997, 996, 994, 993, 991, 990, 988, 986, 985, 983, 981, 979, 978, 976, 974, 972, 970, 968, 966, 964, 962, 959, 957, 955, 953, 950, 948, 946, 943, 941, 938, 936, 933, 930, 928, 925, 922, 920, 917, 914, 911, 908, 906, 903, 900, 897, 894, 890, 887, 884, 881, 878, 875, 871, 868, 865, 861, 858, 854, 851, 847, 844, 840, 837, 833, 829, 826, 822, 818, 814, 811, 807, 803, 799, 795, 791, 787, 783, 779, 775, 771, 767, 762, 758, 754, 750, 745, 741, 737, 732, 728, 724, 719, 715, 710, 706, 701, 696, 692, 687, 683, 678, 673, 668, 664, 659, 654, 649, 644, 639, 634, 629, 625, 620, 615, 609, 604, 599, 594, 589, 584, 579, 574, 568, 563, 558, 553, 547, 542, 537, 531, 526, 521, 515, 510, 504, 499, 493, 488, 482, 477, 471, 466, 460, 454, 449, 443, 437, 432, 426, 420, 414, 409, 403, 397, 391, 386, 380, 374, 368, 362, 356, 350, 344, 339, 333, 327, 321, 315, 309, 303, 297, 291, 285, 279, 273, 267, 260, 254, 248, 242, 236, 230, 224, 218, 212, 205, 199, 193, 187, 181, 175, 168, 162, 156, 150, 144, 137, 131, 125, 119, 112, 106, 100, 94, 87, 81, 75, 69, 62, 56, 50, 43, 37, 31, 25, 18, 12, 6, 0};
    /**
     * With TAB_POW at 10, TAB_SHIFT is 0, INTERPOLATION_MASK is 0, DEGREE_MASK is 511 and
     * SIGN_MASK is 512.
     */
    private static final int TAB_POW = 10;
    private static final int TAB_LEN = (1 << TAB_POW);
    private static final int TAB_SHIFT = (COMA_POINT - TAB_POW);
    private static final int TAB_MASK = (TAB_LEN - 1);
    private static final int INTERPOLATION_MASK = (ONE - 1) >> TAB_POW;
    private static final int DEGREE_MASK = (DEGREE_360 - 1) >> 1;
    private static final int SIGN_MASK = (DEGREE_360 >> 1);

    public static int sin(int degree) {
        // Bit 512 marks the second half-turn, where sine is negative, and the masks wrap any
        // angle, negative ones included. For example, -256 has bit 512 set and -256 & 511 = 256,
        // so sin(-256) = -SIN[256], the same as sin(768).
        int sgn = ((degree & SIGN_MASK) == 0) ? 1 : -1;
        degree &= DEGREE_MASK;
        // With TAB_POW equal to COMA_POINT, t is always 0 and only SIN[degree] counts; SIN[degree + 1]
        // is read with weight 0, an index of at most 512.
        int t = degree & INTERPOLATION_MASK;
        int tt = ((degree & TAB_MASK) >> TAB_SHIFT);
        return sgn * ((SIN[tt] * (ONE - t) + SIN[tt + 1] * t) >> COMA_POINT);
    }

    public static final int cos(int degree) {
        // A quarter turn ahead, so cos(0) = sin(256).
        return sin(degree + DEGREE_90);
    }

// NR algo
    public static int sqrt(long a) {
        // calc initial x
        long ca = a >> COMA_POINT;
        // The bit length of the integer part puts the first guess near its square root, held with
        // 32 guard bits. For input 4096 (4.0) the integer part is 4, len is 3, and the guess 1 <<
        // 42 stands for 1.0.
        int len = 0;
        while (ca != 0) {
            ca >>= 1;
            len++;
        }
        long x = Math.max(1L, 1L << (len / 2 + 31 + COMA_POINT));
        long prevX;

        // The loop stops once a step moves the result by no more than 64 units (1/16), since x
        // carries 32 extra bits.
        long delta = 1L << 38;
        // a gets the same 32 extra bits so that a / (x >> 32) keeps its precision.
        a <<= 32;
        do {
            prevX = x;
            // Computes x = (x + a*1024/x) / 2 in fixed point, the Newton step for r*r = a*1024,
            // which makes r the 10-bit fixed-point root of a. For 4096 the estimates run 2560,
            // 2099, 2048, and the call returns 2048 (2.0).
            x = (x + ((a / (x >> 32)) << COMA_POINT)) >> 1;
        } while (Math.abs(x - prevX) > delta);
        return (int) (x >> 32);
    }

    /**
     * The product is taken in 64 bits and shifted down 10 bits before narrowing to int. The
     * arithmetic shift rounds toward negative infinity: mul(2000, 512) = 1000 and mul(10, -1) =
     * -1.
     */
    public static final int mul(long a, long b) {
        return (int)((a * b) >> COMA_POINT);
    }
}
