package s5;

import m5.Options;

/**
 * Stand-in for Glide's ModelLoader: handles() tells whether a model is handled, buildLoadData() builds its load
 * data.
 */
public interface ModelLoader {
    boolean handles(Object model);

    LoadData buildLoadData(Object model, int width, int height, Options options);
}
