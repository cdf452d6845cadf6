package geometry;

/**
 * Stand-in for Flutter's min/max inspector: include(x, y) projects a point through a 4x4 column-major matrix
 * (affine, or perspective with the divide by w) and widens bounds laid out as [minX, maxX, minY, maxY].
 */
public final class BoundsTracker {
    private final boolean affine;
    private final double[] matrix;
    private final double[] bounds;

    public BoundsTracker(boolean affine, double[] matrix, double[] bounds) {
        this.affine = affine;
        this.matrix = matrix;
        this.bounds = bounds;
    }

    public void include(double x, double y) {
        double w = affine ? 1 : 1 / (matrix[3] * x + matrix[7] * y + matrix[15]);
        double tx = (matrix[0] * x + matrix[4] * y + matrix[12]) * w;
        double ty = (matrix[1] * x + matrix[5] * y + matrix[13]) * w;
        bounds[0] = Math.min(bounds[0], tx);
        bounds[1] = Math.max(bounds[1], tx);
        bounds[2] = Math.min(bounds[2], ty);
        bounds[3] = Math.max(bounds[3], ty);
    }
}
