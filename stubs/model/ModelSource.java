package model;

/** Stand-in for the image library's model source (the thing a load starts from). */
public interface ModelSource {
}
