// Stand-in for Merlin's logging handle (Merlin is not served from any registry): only the
// interface that MerlinBackwardsCompatibleLog implements.
package com.novoda.support;

public final class Logger {

    private Logger() { }

    public interface LogHandle {
        void v(Object... message);

        void i(Object... message);

        void d(Object... message);

        void d(Throwable throwable, Object... message);

        void w(Object... message);

        void w(Throwable throwable, Object... message);

        void e(Object... message);

        void e(Throwable throwable, Object... message);
    }
}
