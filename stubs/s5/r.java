package s5;

import m5.i_2;

/** Stand-in for Glide's ModelLoader: b() tells whether a model is handled, a() builds its load data. */
public interface r {
    boolean b(Object model);

    q_2 a(Object model, int width, int height, i_2 options);
}
