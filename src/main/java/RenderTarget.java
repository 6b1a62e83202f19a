/**
 * the owner of a draw state
 */
final class RenderTarget {
}
