// Stand-in for androidx.core's Consumer (androidx is not served): applovin-sdk 11.3.1 needs it to initialize.
package androidx.core.util;

public interface Consumer<T> {
    void accept(T t);
}
