package anim;

/**
 * Spring animation of a container's icons; the App Library has none.
 */
public class SpringAnimationHandler {
}
