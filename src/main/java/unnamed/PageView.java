package unnamed;

/**
 * The host's page view that plays scene transitions (EngineHost.pageView).
 */
public interface PageView {
}
