/*
 * Part of the backend stand-in (see BackendStandIn): registers the handler files of the course
 * cluster (courses, schedule, academic calendar, grades, historical courses, announcements,
 * messages, participants).
 */
package com.melralor.stub;

import java.util.Map;

final class CourseClusterHandlers {

    private CourseClusterHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        CourseHandlers.register(handlers);
        ScheduleHandlers.register(handlers);
        CalendarHandlers.register(handlers);
        GradesHandlers.register(handlers);
        HistoricalCourseHandlers.register(handlers);
        AnnouncementHandlers.register(handlers);
        MessageHandlers.register(handlers);
        ParticipantHandlers.register(handlers);
    }
}
