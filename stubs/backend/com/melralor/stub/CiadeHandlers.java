/*
 * Part of the backend stand-in (see BackendStandIn): CIADE. Activities (a student's own, a
 * headquarters' for its coordinator, a tutor's), their participants and attendance, the CIADE
 * coordinators, their weekly appointment slots, booking a slot, and the booked appointments.
 * Seeded from stubs/seed/ciade.json.
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CiadeHandlers {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final Locale SPANISH = new Locale("es", "CL");
    private static final String[] DAY_NAMES = {"Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo"};
    /**
     * How many weeks after the current one can be booked.
     */
    private static final int WEEKS_AHEAD = 4;

    private CiadeHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("activityGetListByUserClient", CiadeHandlers::activitiesOfUser);
        handlers.put("attendanceGetHeadquartersClient", CiadeHandlers::headquarters);
        handlers.put("attendanceByActivityListClient", CiadeHandlers::activitiesOfHeadquarters);
        handlers.put("attendanceByActivityListTutorClient", CiadeHandlers::activitiesOfTutor);
        handlers.put("attendanceByActivityDetailClient", CiadeHandlers::participants);
        handlers.put("saveAttendanceByActivityClient", CiadeHandlers::saveAttendance);
        handlers.put("coordinatorGetListClient", CiadeHandlers::coordinators);
        handlers.put("appointmentsByCoordinatorClient", CiadeHandlers::week);
        handlers.put("updateAppointmentByUserClient", CiadeHandlers::book);
        handlers.put("appointmentGetAppointmentsListByUserClient", CiadeHandlers::appointmentsOfStudent);
        handlers.put("appointmentGetAppointmentsListByCoordinatorClient", CiadeHandlers::appointmentsOfCoordinator);
    }

    // ------------------------------------------------------------------ activities and attendance

    /**
     * The activities the caller takes part in, with whether they attended; a headquarterId that
     * names a CIADE headquarters keeps only that one's.
     */
    private static JSONObject activitiesOfUser(JSONObject params, Store store) throws JSONException {
        String root = "activityListResponse";
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok(root, "Usuario no encontrado");
        }
        String headquarter = knownHeadquarter(store, params.optString("headquarterId"));
        JSONArray list = new JSONArray();
        for (JSONObject activity : sortedActivities(store)) {
            JSONObject participant = participant(activity, user.getString("userId"));
            if (participant != null && (headquarter == null || headquarter.equals(activity.optString("headquarterId")))) {
                list.put(activityItem(activity).put("attended", participant.optBoolean("attended")));
            }
        }
        return Answers.ok(root, new JSONObject().put("list", list));
    }

    /**
     * Every headquarters for a coordinator; for anyone else, those where they tutor an activity.
     */
    private static JSONObject headquarters(JSONObject params, Store store) throws JSONException {
        String root = "attendanceGetHeadquartersResponse";
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok(root, "Usuario no encontrado");
        }
        boolean coordinator = isCoordinator(user);
        JSONArray list = new JSONArray();
        JSONArray all = store.list("ciadeHeadquarters");
        for (int i = 0; i < all.length(); i++) {
            JSONObject headquarter = all.getJSONObject(i);
            if (coordinator || tutorsIn(store, user.optString("userNC"), headquarter.getString("id"))) {
                list.put(new JSONObject().put("id", headquarter.getString("id")).put("name", headquarter.getString("name")));
            }
        }
        return Answers.ok(root, new JSONObject().put("list", list));
    }

    /**
     * A headquarters' activities with their attendance counts; coordinators only.
     */
    private static JSONObject activitiesOfHeadquarters(JSONObject params, Store store) throws JSONException {
        String root = "attendanceByActivityListResponse";
        JSONObject user = store.user(params);
        if (user == null || !isCoordinator(user)) {
            return Answers.nok(root, "Solo un coordinador puede ver las actividades de la sede");
        }
        String headquarter = params.optString("headquarterId");
        if (store.find("ciadeHeadquarters", "id", headquarter) == null) {
            return Answers.nok(root, "Sede no encontrada");
        }
        JSONArray list = new JSONArray();
        for (JSONObject activity : sortedActivities(store)) {
            if (headquarter.equals(activity.optString("headquarterId"))) {
                list.put(activityItem(activity));
            }
        }
        return Answers.ok(root, new JSONObject().put("list", list));
    }

    /**
     * The activities whose tutor is tutorId, with their attendance counts.
     */
    private static JSONObject activitiesOfTutor(JSONObject params, Store store) throws JSONException {
        String root = "attendanceByActivityListTutorResponse";
        String tutor = params.optString("tutorId");
        if (tutor.isEmpty()) {
            return Answers.nok(root, "Tutor no indicado");
        }
        JSONArray list = new JSONArray();
        for (JSONObject activity : sortedActivities(store)) {
            if (tutor.equals(activity.optString("tutorUserNC"))) {
                list.put(activityItem(activity));
            }
        }
        return Answers.ok(root, new JSONObject().put("list", list));
    }

    /**
     * The participants of one activity and whether each attended.
     */
    private static JSONObject participants(JSONObject params, Store store) throws JSONException {
        String root = "attendanceByActivityDetailResponse";
        JSONObject activity = store.find("ciadeActivities", "activityId", params.optString("activityId"));
        if (activity == null) {
            return Answers.nok(root, "Actividad no encontrada");
        }
        JSONArray list = new JSONArray();
        JSONArray participants = activity.getJSONArray("participants");
        for (int i = 0; i < participants.length(); i++) {
            JSONObject participant = participants.getJSONObject(i);
            JSONObject user = store.find("users", "userId", participant.getString("userId"));
            String userNC = user != null ? user.optString("userNC") : participant.optString("userNC");
            list.put(new JSONObject()
                    .put("activityId", activity.getString("activityId"))
                    .put("name", user != null ? user.optString("name") : participant.optString("name"))
                    .put("attended", participant.optBoolean("attended"))
                    .put("userNCId", userNC)
                    .put("userNC", userNC)
                    .put("userId", participant.getString("userId"))
                    .put("image", ""));
        }
        return Answers.ok(root, new JSONObject().put("list", list));
    }

    /**
     * Writes who attended (users: [{userId, attended "1"/"0"}]) and marks the activity's attendance
     * taken; only a coordinator or the activity's tutor may, and only for its participants.
     */
    private static JSONObject saveAttendance(JSONObject params, Store store) throws JSONException {
        String root = "saveAttendanceByActivityResponse";
        JSONObject activity = store.find("ciadeActivities", "activityId", params.optString("activityId"));
        if (activity == null) {
            return Answers.nok(root, "Actividad no encontrada");
        }
        JSONObject user = store.user(params);
        if (user == null || !(isCoordinator(user) || user.optString("userNC").equals(activity.optString("tutorUserNC")))) {
            return Answers.nok(root, "No tienes permiso para registrar esta asistencia");
        }
        JSONArray users = params.optJSONArray("users");
        if (users == null || users.length() == 0) {
            return Answers.nok(root, "No se indicó la asistencia");
        }
        // Checks every row before writing any, so a bad row changes nothing.
        List<JSONObject[]> changes = new ArrayList<>();
        for (int i = 0; i < users.length(); i++) {
            JSONObject row = users.getJSONObject(i);
            JSONObject participant = participant(activity, row.optString("userId"));
            if (participant == null) {
                return Answers.nok(root, "El usuario " + row.optString("userId") + " no participa en la actividad");
            }
            changes.add(new JSONObject[]{participant, row});
        }
        for (JSONObject[] change : changes) {
            change[0].put("attended", "1".equals(change[1].optString("attended")));
        }
        activity.put("attendanceStatus", "finished");
        activity.put("status", "finished");
        return Answers.ok(root, new JSONObject().put("message", "Asistencia guardada"));
    }

    // ------------------------------------------------------------------ coordinators and slots

    /**
     * The CIADE coordinators, of the headquarters and role type asked for when those are known;
     * msgUnread tells whether the caller has unread messages from each.
     */
    private static JSONObject coordinators(JSONObject params, Store store) throws JSONException {
        String root = "coordinatorListResponse";
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok(root, "Usuario no encontrado");
        }
        String headquarter = knownHeadquarter(store, params.optString("headquarterId"));
        String roleType = params.optString("role_type");
        JSONArray list = new JSONArray();
        JSONArray all = store.list("ciadeCoordinators");
        for (int i = 0; i < all.length(); i++) {
            JSONObject coordinator = all.getJSONObject(i);
            if (headquarter != null && !headquarter.equals(coordinator.optString("headquarterId"))) {
                continue;
            }
            if (!roleType.isEmpty() && store.find("ciadeCoordinators", "type", roleType) != null
                    && !roleType.equals(coordinator.optString("type"))) {
                continue;
            }
            boolean unread = coordinator.optJSONArray("unreadFor") != null
                    && coordinator.getJSONArray("unreadFor").toString().contains("\"" + user.getString("userId") + "\"");
            list.put(new JSONObject()
                    .put("coordinatorName", coordinator.getString("coordinatorName"))
                    .put("position", coordinator.optString("position"))
                    .put("office_hours", coordinator.optString("office_hours"))
                    .put("imageUrl", coordinator.optString("imageUrl"))
                    .put("userId", coordinator.getString("userId"))
                    .put("userNC", coordinator.getString("userNC"))
                    .put("roleName", coordinator.optString("roleName"))
                    .put("type", coordinator.optString("type"))
                    .put("msgUnread", String.valueOf(unread)));
        }
        return Answers.ok(root, new JSONObject().put("list", list));
    }

    /**
     * One week (string_date: its Monday, dd/MM/yyyy; empty for the current week) of a
     * coordinator's office-hour slots, a header row per day; a slot is available when it is not
     * booked and not past. Weeks before the current one are not shown, nor more than WEEKS_AHEAD
     * after it; previous_week is absent on the current week.
     */
    private static JSONObject week(JSONObject params, Store store) throws JSONException {
        String root = "appointmentsByCoordinatorResponse";
        JSONObject coordinator = store.find("ciadeCoordinators", "userNC", params.optString("userNC"));
        if (coordinator == null) {
            return Answers.nok(root, "Coordinador no encontrado");
        }
        String calendar = params.optString("calendarName");
        LocalDate current = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        LocalDate monday = current;
        String asked = params.optString("string_date");
        if (!asked.isEmpty()) {
            try {
                monday = LocalDate.parse(asked, DATE).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            } catch (DateTimeParseException e) {
                return Answers.nok(root, "Fecha no válida");
            }
        }
        if (monday.isBefore(current)) {
            monday = current;
        }
        if (monday.isAfter(current.plusWeeks(WEEKS_AHEAD))) {
            monday = current.plusWeeks(WEEKS_AHEAD);
        }

        JSONArray list = new JSONArray();
        for (int d = 0; d < 7; d++) {
            LocalDate day = monday.plusDays(d);
            if (!worksOn(coordinator, day.getDayOfWeek())) {
                continue;
            }
            list.put(new JSONObject().put("cellType", "header").put("startDate", DAY_NAMES[d] + " " + longDate(day, false)));
            JSONArray times = coordinator.getJSONArray("times");
            for (int t = 0; t < times.length(); t++) {
                LocalDateTime start = day.atTime(LocalTime.parse(times.getString(t), TIME));
                LocalDateTime end = start.plusMinutes(coordinator.optInt("minutes", 30));
                boolean available = start.isAfter(LocalDateTime.now()) && booking(store, coordinator, start) == null;
                list.put(new JSONObject()
                        .put("cellType", "slot")
                        .put("id", slotId(coordinator, start))
                        .put("startDate", start.format(DATE))
                        .put("startTime", start.format(TIME))
                        .put("startDateTime", start.format(DATE_TIME))
                        .put("endDate", end.format(DATE))
                        .put("endTime", end.format(TIME))
                        .put("endDateTime", end.format(DATE_TIME))
                        .put("detail_header_date", longDate(day, true))
                        .put("dayName", DAY_NAMES[d])
                        .put("calendar_name", calendar)
                        .put("available", String.valueOf(available)));
            }
        }

        JSONObject body = new JSONObject()
                .put("list", list)
                .put("actual_month_header", capitalized(monday.getMonth().getDisplayName(TextStyle.FULL, SPANISH)) + " " + monday.getYear())
                .put("actual_week_header", monday.format(DateTimeFormatter.ofPattern("dd/MM")) + " - " + monday.plusDays(4).format(DateTimeFormatter.ofPattern("dd/MM")));
        if (monday.isBefore(current.plusWeeks(WEEKS_AHEAD))) {
            body.put("next_week", monday.plusWeeks(1).format(DATE));
        }
        if (monday.isAfter(current)) {
            body.put("previous_week", monday.minusWeeks(1).format(DATE));
        }
        return Answers.ok(root, body);
    }

    /**
     * Books the slot appointmentId for the caller with the reason in body; the slot must be one of
     * the coordinator's, in the future and still free.
     */
    private static JSONObject book(JSONObject params, Store store) throws JSONException {
        String root = "updateAppointmentByUserResponse";
        JSONObject student = store.user(params);
        if (student == null) {
            return Answers.nok(root, "Usuario no encontrado");
        }
        if (params.optString("body").trim().isEmpty()) {
            return Answers.nok(root, "Debe ingresar el motivo de la solicitud");
        }
        String id = params.optString("appointmentId");
        int bar = id.indexOf('|');
        JSONObject coordinator = bar < 0 ? null : store.find("ciadeCoordinators", "userNC", id.substring(0, bar));
        LocalDateTime start;
        try {
            start = bar < 0 ? null : LocalDateTime.parse(id.substring(bar + 1), DATE_TIME);
        } catch (DateTimeParseException e) {
            start = null;
        }
        if (coordinator == null || start == null || !worksOn(coordinator, start.getDayOfWeek())
                || !coordinator.getJSONArray("times").toString().contains("\"" + start.format(TIME) + "\"")) {
            return Answers.nok(root, "Hora no encontrada");
        }
        if (!start.isAfter(LocalDateTime.now()) || booking(store, coordinator, start) != null) {
            return Answers.nok(root, "La hora ya no está disponible");
        }
        LocalDateTime end = start.plusMinutes(coordinator.optInt("minutes", 30));
        store.list("ciadeAppointments").put(new JSONObject()
                .put("coordinatorUserNC", coordinator.getString("userNC"))
                .put("studentUserId", student.getString("userId"))
                .put("calendar_name", params.optString("calendar_name"))
                .put("dayName", DAY_NAMES[start.getDayOfWeek().getValue() - 1])
                .put("description", params.getString("body").trim())
                .put("startDateTime", start.format(DATE_TIME))
                .put("endDateTime", end.format(DATE_TIME)));
        return Answers.ok(root, new JSONObject().put("message", "Solicitud enviada"));
    }

    // ------------------------------------------------------------------ booked appointments

    private static JSONObject appointmentsOfStudent(JSONObject params, Store store) throws JSONException {
        String root = "appointmentGetAppointmentsListByUserResponse";
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok(root, "Usuario no encontrado");
        }
        return Answers.ok(root, new JSONObject().put("list", appointments(store, "studentUserId", user.getString("userId"))));
    }

    private static JSONObject appointmentsOfCoordinator(JSONObject params, Store store) throws JSONException {
        String root = "appointmentGetAppointmentsListByCoordinatorResponse";
        JSONObject user = store.user(params);
        if (user == null || store.find("ciadeCoordinators", "userNC", user.optString("userNC")) == null) {
            return Answers.nok(root, "No eres coordinador CIADE");
        }
        return Answers.ok(root, new JSONObject().put("list", appointments(store, "coordinatorUserNC", user.getString("userNC"))));
    }

    /**
     * The appointments whose field has that value, latest first.
     */
    private static JSONArray appointments(Store store, String field, String value) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = store.list("ciadeAppointments");
        for (int i = 0; i < all.length(); i++) {
            if (value.equals(all.getJSONObject(i).optString(field))) {
                found.add(all.getJSONObject(i));
            }
        }
        found.sort(Comparator.comparing((JSONObject a) -> LocalDateTime.parse(a.optString("startDateTime"), DATE_TIME)).reversed());
        JSONArray list = new JSONArray();
        for (JSONObject appointment : found) {
            JSONObject coordinator = store.find("ciadeCoordinators", "userNC", appointment.getString("coordinatorUserNC"));
            JSONObject student = store.find("users", "userId", appointment.getString("studentUserId"));
            LocalDateTime start = LocalDateTime.parse(appointment.getString("startDateTime"), DATE_TIME);
            LocalDateTime end = LocalDateTime.parse(appointment.getString("endDateTime"), DATE_TIME);
            String coordinatorName = coordinator == null ? "" : coordinator.getString("coordinatorName");
            list.put(new JSONObject()
                    .put("coordinator_name", coordinatorName)
                    .put("coordinator_img", coordinator == null ? "" : coordinator.optString("imageUrl"))
                    .put("student_name", student == null ? "" : student.optString("name"))
                    .put("title", "Cita con " + coordinatorName)
                    .put("description", appointment.optString("description"))
                    .put("dayName", appointment.optString("dayName"))
                    .put("startDate", start.format(DATE))
                    .put("startTime", start.format(TIME))
                    .put("endDate", end.format(DATE))
                    .put("endTime", end.format(TIME))
                    .put("startDateTime", appointment.getString("startDateTime"))
                    .put("endDateTime", appointment.getString("endDateTime")));
        }
        return list;
    }

    // ------------------------------------------------------------------ helpers

    /**
     * One activity as the lists show it, with its attendance counts.
     */
    private static JSONObject activityItem(JSONObject activity) throws JSONException {
        LocalDateTime start = LocalDateTime.parse(activity.getString("startDateTime"), DATE_TIME);
        LocalDateTime end = LocalDateTime.parse(activity.getString("endDateTime"), DATE_TIME);
        JSONArray participants = activity.getJSONArray("participants");
        int attended = 0;
        for (int i = 0; i < participants.length(); i++) {
            if (participants.getJSONObject(i).optBoolean("attended")) {
                attended++;
            }
        }
        return new JSONObject()
                .put("id", activity.getString("activityId"))
                .put("activityId", activity.getString("activityId"))
                .put("title", activity.getString("title"))
                .put("detail", activity.optString("detail"))
                .put("detailNoHTML", activity.optString("detailNoHTML"))
                .put("typeName", activity.optString("typeName"))
                .put("campus", activity.optString("campus"))
                .put("location", activity.optString("location"))
                .put("startDate", start.format(DATE))
                .put("startTime", start.format(TIME))
                .put("startDateTime", activity.getString("startDateTime"))
                .put("endDate", end.format(DATE))
                .put("endTime", end.format(TIME))
                .put("endDateTime", activity.getString("endDateTime"))
                .put("tutor", activity.optString("tutor"))
                .put("tutorUrl", activity.optString("tutorUrl"))
                .put("status", activity.optString("status"))
                .put("attendanceStatus", activity.optString("attendanceStatus"))
                .put("attendance", String.valueOf(attended))
                .put("totalAttendance", String.valueOf(participants.length()));
    }

    private static List<JSONObject> sortedActivities(Store store) throws JSONException {
        List<JSONObject> activities = new ArrayList<>();
        JSONArray all = store.list("ciadeActivities");
        for (int i = 0; i < all.length(); i++) {
            activities.add(all.getJSONObject(i));
        }
        activities.sort(Comparator.comparing((JSONObject a) -> LocalDateTime.parse(a.optString("startDateTime"), DATE_TIME)));
        return activities;
    }

    private static JSONObject participant(JSONObject activity, String userId) throws JSONException {
        JSONArray participants = activity.getJSONArray("participants");
        for (int i = 0; i < participants.length(); i++) {
            if (participants.getJSONObject(i).optString("userId").equals(userId)) {
                return participants.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The id when it names a CIADE headquarters, else null (no filter).
     */
    private static String knownHeadquarter(Store store, String id) throws JSONException {
        return store.find("ciadeHeadquarters", "id", id) != null ? id : null;
    }

    private static boolean isCoordinator(JSONObject user) {
        return "coordinator".equals(user.optString("profile"));
    }

    private static boolean tutorsIn(Store store, String userNC, String headquarter) throws JSONException {
        for (JSONObject activity : sortedActivities(store)) {
            if (headquarter.equals(activity.optString("headquarterId")) && userNC.equals(activity.optString("tutorUserNC"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean worksOn(JSONObject coordinator, DayOfWeek day) throws JSONException {
        return coordinator.getJSONArray("days").toString().contains("\"" + day.name() + "\"");
    }

    private static String slotId(JSONObject coordinator, LocalDateTime start) throws JSONException {
        return coordinator.getString("userNC") + "|" + start.format(DATE_TIME);
    }

    private static JSONObject booking(Store store, JSONObject coordinator, LocalDateTime start) throws JSONException {
        JSONArray all = store.list("ciadeAppointments");
        for (int i = 0; i < all.length(); i++) {
            JSONObject appointment = all.getJSONObject(i);
            if (coordinator.getString("userNC").equals(appointment.optString("coordinatorUserNC"))
                    && start.format(DATE_TIME).equals(appointment.optString("startDateTime"))) {
                return appointment;
            }
        }
        return null;
    }

    /**
     * "16 de marzo", or "16 de marzo de 2026" with the year.
     */
    private static String longDate(LocalDate day, boolean year) {
        return day.format(DateTimeFormatter.ofPattern(year ? "d 'de' MMMM 'de' yyyy" : "d 'de' MMMM", SPANISH));
    }

    private static String capitalized(String text) {
        return text.isEmpty() ? text : text.substring(0, 1).toUpperCase(SPANISH) + text.substring(1);
    }

}
