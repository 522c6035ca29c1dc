package unnamed;

/**
 * Extra frame settings handed to FrameData; it carries none yet.
 */
public class FrameConfig {
}
