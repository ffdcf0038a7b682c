// Stand-in for Fabric API (a type the mod reaches but never names), written from the mod's callers only (not the real code): just the members the mod uses.
package unnamed;

public final class Event<T> {
    private final java.util.List<T> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();
    public void register(T listener) { listeners.add(listener); }
    /** Stand-in: the registered listeners, in order, for whoever fires the event. */
    public java.util.List<T> listeners() { return listeners; }
}
