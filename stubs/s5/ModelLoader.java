package s5;

import m5.i_2;

/**
 * Stand-in for Glide's ModelLoader: handles() tells whether a model is handled, buildLoadData() builds its load
 * data.
 */
public interface ModelLoader {
    boolean handles(Object model);

    q_2 buildLoadData(Object model, int width, int height, i_2 options);
}
