/*
 * Stand-in for RenderScript's ScriptIntrinsicBlur: a box blur of the given radius, a horizontal
 * pass and then a vertical one.
 */

package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private Allocation input;
    private float radius;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /** Blurs the input into out, which may be the input itself. */
    public void forEach(Allocation out) {
        int r = Math.round(radius);
        int[] rows = new int[input.pixels.length];
        blur(input.pixels, rows, input.width, input.height, 1, input.width, r);
        blur(rows, out.pixels, input.height, input.width, input.width, 1, r);
    }

    /**
     * Averages each channel of every pixel with the r pixels either side of it on its line; a
     * line has length pixels step apart, and lines start lineStep apart.
     */
    private static void blur(int[] src, int[] dst, int length, int lines, int step, int lineStep, int r) {
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++, n++) {
                    int c = src[line * lineStep + k * step];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    green += (c >> 8) & 0xff;
                    blue += c & 0xff;
                }
                dst[line * lineStep + i * step] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | blue / n;
            }
        }
    }
}
