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
        LoginHandlers.register(handlers);
        NotificationHandlers.register(handlers);
        TimelineHandlers.register(handlers);
        CiadeHandlers.register(handlers);
        ProgramSummaryHandlers.register(handlers);
        AgendaHandlers.register(handlers);
        SocialHandlers.register(handlers);
        ServicesHandlers.register(handlers);
        AssignmentHandlers.register(handlers);
        FileHandlers.register(handlers);
        EventHandlers.register(handlers);
        QrHandlers.register(handlers);
        SurveyHandlers.register(handlers);
        CampusHandlers.register(handlers);
        EmergencyTelephoneHandlers.register(handlers);
        DirectoryHandlers.register(handlers);
        FinanceHandlers.register(handlers);
        EntrepreneurHandlers.register(handlers);
        CourseClusterHandlers.register(handlers);
    }
}
