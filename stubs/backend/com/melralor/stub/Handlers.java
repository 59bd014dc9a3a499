/*
 * Part of the backend stand-in (see BackendStandIn): the table of server functions, one register
 * call per feature's handler file.
 */
package com.melralor.stub;

import java.util.Map;

final class Handlers {

    private Handlers() {
    }

    static void registerAll(Map<String, BackendStandIn.Handler> handlers) {
        AppHandlers.register(handlers);
        NewsHandlers.register(handlers);
        PolicyHandlers.register(handlers);
        CourseClusterHandlers.register(handlers);
    }
}
