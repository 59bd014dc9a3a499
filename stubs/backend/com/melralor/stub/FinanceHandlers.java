/*
 * Part of the backend stand-in (see BackendStandIn): a student's finances (seed stubs/seed/finance.json).
 * Pending fees are the student's fees that no paid payment covers; interest and collection charges
 * on late instalments, and their condonations, are computed from financeRules and the student's
 * account on the day of the call (system property "stub.today", yyyy-MM-dd, else today).
 * Starting a payment records it as pending and answers the payment service's page: this stand-in
 * takes no payment, so nothing becomes paid.
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

final class FinanceHandlers {

    static final String INSTALMENTS = "1";
    static final String SERVICES = "2";
    /**
     * Where the app's deep link brings the payment service's page back to.
     */
    static final String RETURN_LINK = "unab://payment";

    private static final DateTimeFormatter DATE_DISPLAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter DATE_TIME_DISPLAY = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private FinanceHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("financesGetInformation", FinanceHandlers::information);
        handlers.put("financesLoadPaymentProcess", FinanceHandlers::loadPaymentProcess);
        handlers.put("financesStartPaymentProcess", FinanceHandlers::startPaymentProcess);
        handlers.put("financesGetHistoricalPayments", FinanceHandlers::historicalPayments);
        handlers.put("financesGetHistoricalPaymentDetail", FinanceHandlers::historicalPaymentDetail);
        handlers.put("financesGetVoucher", FinanceHandlers::voucher);
    }

    /**
     * The pending instalments and other services, their totals, the student's condonations and
     * the years of the payment history (newest first, the first is the default).
     */
    private static JSONObject information(JSONObject params, Store store) throws JSONException {
        String root = "financeInformation";
        JSONObject user = store.user(params);
        if (user == null || !"student".equals(user.optString("profile"))) {
            return Answers.nok(root, "La información de pagos es solo para alumnos.");
        }
        JSONObject account = account(store, user);
        JSONArray pendingFees = new JSONArray();
        long totalPending = 0;
        for (JSONObject fee : pendingFees(store, user, INSTALMENTS)) {
            JSONObject charge = charge(store, account, fee);
            totalPending += charge.getLong("totalAmount");
            pendingFees.put(new JSONObject()
                    .put("chargeCode", fee.getString("chargeCode"))
                    .put("transactionNumber", fee.optString("transactionNumber"))
                    .put("feeName", fee.getString("feeName"))
                    .put("startDate", fee.optString("startDate"))
                    .put("startDateDisplay", dateDisplay(fee.optString("startDate")))
                    .put("dueDate", fee.getString("dueDate"))
                    .put("dueDateDisplay", dateDisplay(fee.getString("dueDate")))
                    .put("status", charge.getLong("daysLate") > 0 ? "VENCIDA" : "")
                    .put("amount", String.valueOf(fee.getLong("amount")))
                    .put("amountDisplay", money(fee.getLong("amount")))
                    .put("penalty", String.valueOf(charge.getLong("penalty")))
                    .put("penaltyDisplay", money(charge.getLong("penalty")))
                    .put("penaltyCondonation", String.valueOf(charge.getLong("penaltyCondonation")))
                    .put("penaltyCondonationDisplay", money(charge.getLong("penaltyCondonation")))
                    .put("totalAmount", String.valueOf(charge.getLong("totalAmount")))
                    .put("totalAmountDisplay", money(charge.getLong("totalAmount"))));
        }
        JSONArray otherPayments = new JSONArray();
        long totalOther = 0;
        for (JSONObject fee : pendingFees(store, user, SERVICES)) {
            totalOther += fee.getLong("amount");
            otherPayments.put(new JSONObject()
                    .put("chargeCode", fee.getString("chargeCode"))
                    .put("feeName", fee.getString("feeName"))
                    .put("dueDate", fee.getString("dueDate"))
                    .put("dueDateDisplay", dateDisplay(fee.getString("dueDate")))
                    .put("amount", String.valueOf(fee.getLong("amount")))
                    .put("amountDisplay", money(fee.getLong("amount"))));
        }
        TreeSet<String> years = new TreeSet<>(Collections.reverseOrder());
        for (JSONObject payment : payments(store, user)) {
            years.add(payment.getString("creationDate").substring(0, 4));
        }
        JSONArray yearList = new JSONArray();
        for (String year : years) {
            yearList.put(new JSONObject().put("year", year));
        }
        // A card shows only when its total text is not empty.
        JSONObject general = new JSONObject()
                .put("totalPendingDisplay", pendingFees.length() == 0 ? "" : money(totalPending))
                .put("totalPendingFees", String.valueOf(totalPending))
                .put("totalOtherPayments", otherPayments.length() == 0 ? "" : money(totalOther))
                .put("condonations", new JSONObject()
                        .put("interestCondonationPercent", account.optInt("interestCondonationPercent"))
                        .put("penaltiesCondonationPercent", account.optInt("penaltiesCondonationPercent")))
                .put("historicarYearList", yearList);
        return Answers.ok(root, new JSONObject().put("detail", new JSONObject()
                .put("pendingFees", pendingFees)
                .put("otherPayments", otherPayments)
                .put("generalInformation", general)));
    }

    /**
     * Checks the selected fees against the store (still pending, the oldest instalments first,
     * the amount the app shows) and computes the collection charges and condonations; the
     * process is kept under a new bannerToken and sequence for the payment start.
     */
    private static JSONObject loadPaymentProcess(JSONObject params, Store store) throws JSONException {
        String root = "financesLoadPaymentProcessResponse";
        JSONObject user = store.user(params);
        if (user == null || !"student".equals(user.optString("profile"))) {
            return Answers.nok(root, "La información de pagos es solo para alumnos.");
        }
        String type = params.optString("typeOfFees");
        List<JSONObject> selected = new ArrayList<>();
        String error = selectedFees(store, user, type, params, selected);
        if (error != null) {
            return Answers.nok(root, error);
        }
        if (params.optInt("numberOfSelectedFees", -1) != selected.size()) {
            return Answers.nok(root, "La selección de cargos no coincide.");
        }
        if (INSTALMENTS.equals(type)) {
            List<JSONObject> pending = pendingFees(store, user, INSTALMENTS);
            for (int i = 0; i < selected.size(); i++) {
                if (!selected.contains(pending.get(i))) {
                    return Answers.nok(root, "Debes pagar primero las cuotas más antiguas.");
                }
            }
        }
        JSONObject account = account(store, user);
        long subtotal = 0;
        long penalties = 0;
        long condonation = 0;
        for (JSONObject fee : selected) {
            JSONObject charge = charge(store, account, fee);
            subtotal += INSTALMENTS.equals(type) ? charge.getLong("totalAmount") : fee.getLong("amount");
            penalties += charge.getLong("collectionCharge");
            condonation += charge.getLong("penaltyCondonation");
        }
        if (params.optLong("totalAmount", -1) != subtotal) {
            return Answers.nok(root, "Los montos cambiaron. Actualiza la lista e inténtalo de nuevo.");
        }
        long penaltiesCondonation = percent(penalties, account.optDouble("penaltiesCondonationPercent", 0));

        JSONArray processes = store.list("financeProcesses");
        String bannerToken = UUID.randomUUID().toString();
        String sequence = String.valueOf(200001 + processes.length());
        JSONArray chargeCodes = new JSONArray();
        for (JSONObject fee : selected) {
            chargeCodes.put(fee.getString("chargeCode"));
        }
        processes.put(new JSONObject()
                .put("userId", user.getString("userId"))
                .put("bannerToken", bannerToken)
                .put("sequence", sequence)
                .put("typeOfFees", type)
                .put("chargeCodes", chargeCodes)
                .put("penalties", penalties)
                .put("penaltiesCondonation", penaltiesCondonation)
                .put("total", subtotal + penalties - condonation - penaltiesCondonation)
                .put("status", "LOADED"));
        return Answers.ok(root, new JSONObject()
                .put("detail", new JSONObject().put("bannerToken", bannerToken).put("sequence", sequence))
                .put("penalties", new JSONObject()
                        .put("penalties", penalties)
                        .put("penaltiesDisplay", money(penalties))
                        .put("condonation", condonation)
                        .put("condonationDisplay", money(condonation))
                        .put("penaltiesCondonation", penaltiesCondonation)
                        .put("penaltiesCondonationDisplay", money(penaltiesCondonation))));
    }

    /**
     * Starts the payment of a loaded process with the same fees and total: the payment is kept as
     * pending and the answer is the payment service's page for it.
     */
    private static JSONObject startPaymentProcess(JSONObject params, Store store) throws JSONException {
        String root = "paymentProcessStartResponse";
        JSONObject user = store.user(params);
        if (user == null || !"student".equals(user.optString("profile"))) {
            return Answers.nok(root, "La información de pagos es solo para alumnos.");
        }
        JSONObject process = null;
        JSONArray processes = store.list("financeProcesses");
        for (int i = 0; i < processes.length(); i++) {
            JSONObject candidate = processes.getJSONObject(i);
            if (candidate.getString("userId").equals(user.getString("userId"))
                    && candidate.getString("bannerToken").equals(params.optString("bannerToken"))
                    && candidate.getString("sequence").equals(params.optString("sequence"))) {
                process = candidate;
            }
        }
        if (process == null || !"LOADED".equals(process.getString("status"))) {
            return Answers.nok(root, "El proceso de pago no existe o ya se usó.");
        }
        String type = process.getString("typeOfFees");
        List<JSONObject> selected = new ArrayList<>();
        String error = selectedFees(store, user, type, params, selected);
        if (error != null) {
            return Answers.nok(root, error);
        }
        JSONArray chargeCodes = process.getJSONArray("chargeCodes");
        boolean same = chargeCodes.length() == selected.size() && type.equals(params.optString("typeOfFees"));
        for (JSONObject fee : selected) {
            same &= chargeCodes.toString().contains("\"" + fee.getString("chargeCode") + "\"");
        }
        if (!same || params.optLong("totalAmount", -1) != process.getLong("total")) {
            return Answers.nok(root, "El pago no coincide con el resumen. Vuelve a seleccionar los cargos.");
        }
        JSONObject account = account(store, user);
        JSONArray items = new JSONArray();
        for (JSONObject fee : selected) {
            JSONObject charge = charge(store, account, fee);
            items.put(new JSONObject()
                    .put("chargeCode", fee.getString("chargeCode"))
                    .put("name", fee.getString("feeName"))
                    .put("amount", fee.getLong("amount"))
                    .put("penalty", charge.getLong("penalty"))
                    .put("penaltyCondonation", charge.getLong("penaltyCondonation")));
        }
        String token = "pt-" + UUID.randomUUID();
        store.list("financePayments").put(new JSONObject()
                .put("userId", user.getString("userId"))
                .put("token", token)
                .put("transactionId", "TRX-" + process.getString("sequence"))
                .put("sequence", process.getString("sequence"))
                .put("typeOfFees", type)
                .put("creationDate", LocalDateTime.of(today(), LocalTime.now().withNano(0)).format(DATE_TIME))
                .put("paymentMethod", store.object("financeRules").optString("paymentMethod"))
                .put("authorizationCode", "")
                .put("status", "PENDING")
                .put("penalties", process.getLong("penalties"))
                .put("penaltiesCondonation", process.getLong("penaltiesCondonation"))
                .put("items", items));
        process.put("status", "STARTED").put("token", token);
        String server = System.getProperty("zubron.server", "http://127.0.0.1");
        return Answers.ok(root, new JSONObject().put("url", server + "/pago/" + token));
    }

    /**
     * The student's payments of one kind (typeOfFees) made in the given year, newest first.
     */
    private static JSONObject historicalPayments(JSONObject params, Store store) throws JSONException {
        String root = "historicalPaymentsResponse";
        JSONObject user = store.user(params);
        if (user == null || !"student".equals(user.optString("profile"))) {
            return Answers.nok(root, "La información de pagos es solo para alumnos.");
        }
        String year = params.optString("year");
        if (year.isEmpty()) {
            return Answers.nok(root, "Elige un año.");
        }
        JSONObject account = account(store, user);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject payment : payments(store, user)) {
            if (payment.getString("typeOfFees").equals(params.optString("typeOfFees"))
                    && payment.getString("creationDate").startsWith(year)) {
                found.add(payment);
            }
        }
        found.sort((a, b) -> b.optString("creationDate").compareTo(a.optString("creationDate")));
        JSONArray paymentList = new JSONArray();
        for (JSONObject payment : found) {
            long total = total(payment);
            paymentList.put(new JSONObject()
                    .put("token", payment.getString("token"))
                    .put("transactionId", payment.getString("transactionId"))
                    .put("creationDate", payment.getString("creationDate"))
                    .put("creationDateDisplay", dateTimeDisplay(payment.getString("creationDate")))
                    .put("clientName", user.optString("name"))
                    .put("clientCode", account.optString("clientCode"))
                    .put("paymentMethod", payment.optString("paymentMethod"))
                    .put("total", String.valueOf(total))
                    .put("totalDisplay", money(total))
                    .put("status", payment.getString("status"))
                    .put("statusDisplay", statusDisplay(payment)));
        }
        return Answers.ok(root, new JSONObject().put("detail", new JSONObject().put("paymentList", paymentList)));
    }

    /**
     * One of the student's payments by its token, with the items it pays.
     */
    private static JSONObject historicalPaymentDetail(JSONObject params, Store store) throws JSONException {
        String root = "paymentDetailResponse";
        JSONObject user = store.user(params);
        if (user == null || !"student".equals(user.optString("profile"))) {
            return Answers.nok(root, "La información de pagos es solo para alumnos.");
        }
        JSONObject payment = payment(store, user, "token", params.optString("token"));
        if (payment == null) {
            return Answers.nok(root, "No se encontró el pago.");
        }
        JSONObject account = account(store, user);
        String type = payment.getString("typeOfFees");
        long penalties = payment.optLong("penalties");
        long penaltiesCondonation = payment.optLong("penaltiesCondonation");
        long feesCondonation = 0;
        JSONArray paidItems = new JSONArray();
        JSONArray items = payment.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            long amount = item.getLong("amount");
            long penalty = item.optLong("penalty");
            long penaltyCondonation = item.optLong("penaltyCondonation");
            feesCondonation += penaltyCondonation;
            paidItems.put(new JSONObject()
                    .put("name", item.getString("name"))
                    .put("transaction", payment.getString("token"))
                    .put("transactionId", payment.getString("transactionId"))
                    .put("productId", item.getString("chargeCode"))
                    .put("productCode", item.getString("chargeCode"))
                    .put("quantity", "1")
                    .put("type", type)
                    .put("amount", String.valueOf(amount))
                    .put("amountDisplay", money(amount))
                    .put("penalty", String.valueOf(penalty))
                    .put("penaltyDisplay", money(penalty))
                    .put("penaltyCondonation", String.valueOf(penaltyCondonation))
                    .put("penaltyCondonationDisplay", money(penaltyCondonation))
                    .put("total", String.valueOf(amount + penalty))
                    .put("totalDisplay", money(amount + penalty)));
        }
        long total = total(payment);
        boolean paid = "PAID".equals(payment.getString("status"));
        JSONObject transaction = new JSONObject()
                .put("transactionId", payment.getString("transactionId"))
                .put("sequence", payment.optString("sequence"))
                .put("creationDate", payment.getString("creationDate"))
                .put("creationDateDisplay", dateTimeDisplay(payment.getString("creationDate")))
                .put("studentId", user.getString("userId"))
                .put("clientName", user.optString("name"))
                .put("clientEmail", user.optString("email"))
                .put("clientCode", account.optString("clientCode"))
                .put("paymentTypeId", type)
                .put("paymentType", INSTALMENTS.equals(type) ? "Cuotas de arancel" : "Otros servicios")
                .put("authorizationCode", payment.optString("authorizationCode"))
                .put("voucher", paid ? "V-" + payment.getString("transactionId") : "")
                .put("amount", String.valueOf(total))
                .put("amountDisplay", money(total))
                .put("penalties", String.valueOf(penalties))
                .put("penaltiesDisplay", money(penalties))
                .put("feesPenalties", String.valueOf(penalties))
                .put("feesPenaltiesDisplay", money(penalties))
                .put("penaltiesCondonation", String.valueOf(penaltiesCondonation))
                .put("penaltiesCondonationDisplay", money(penaltiesCondonation))
                .put("feesPenaltiesCondonation", String.valueOf(feesCondonation))
                .put("feesPenaltiesCondonationDisplay", money(feesCondonation))
                .put("statusDisplay", statusDisplay(payment))
                .put("paidItems", paidItems);
        return Answers.ok(root, new JSONObject().put("detail", new JSONObject().put("transaction", transaction)));
    }

    /**
     * The receipt of a paid payment (the "transaction" param is the detail's transaction as JSON
     * text), as a one-page PDF in base64.
     */
    private static JSONObject voucher(JSONObject params, Store store) throws JSONException {
        String root = "voucherResponse";
        JSONObject user = store.user(params);
        if (user == null || !"student".equals(user.optString("profile"))) {
            return Answers.nok(root, "La información de pagos es solo para alumnos.");
        }
        String transactionId = new JSONObject(params.optString("transaction", "{}")).optString("transactionId");
        JSONObject payment = payment(store, user, "transactionId", transactionId);
        if (payment == null) {
            return Answers.nok(root, "No se encontró el pago.");
        }
        if (!"PAID".equals(payment.getString("status"))) {
            return Answers.nok(root, "El pago no se completó, no tiene comprobante.");
        }
        JSONObject account = account(store, user);
        List<String> lines = new ArrayList<>();
        lines.add("Comprobante de pago");
        lines.add("");
        lines.add("N° de comprobante: " + payment.getString("transactionId"));
        lines.add("Fecha: " + dateTimeDisplay(payment.getString("creationDate")));
        lines.add("Alumno: " + user.optString("name") + " (" + account.optString("clientCode") + ")");
        lines.add("Medio de pago: " + payment.optString("paymentMethod") + ", autorización " + payment.optString("authorizationCode"));
        lines.add("");
        JSONArray items = payment.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            lines.add(item.getString("name") + ": " + money(item.getLong("amount") + item.optLong("penalty")));
        }
        lines.add("Gastos de cobranza: " + money(payment.optLong("penalties")));
        long condonations = payment.optLong("penaltiesCondonation");
        for (int i = 0; i < items.length(); i++) {
            condonations += items.getJSONObject(i).optLong("penaltyCondonation");
        }
        lines.add("Condonaciones: " + money(condonations));
        lines.add("Total pagado: " + money(total(payment)));
        return Answers.ok(root, new JSONObject().put("pdf", Base64.getEncoder().encodeToString(pdf(lines))));
    }

    /**
     * Reads the fees the app sends ({"feesArray": [fee, ...]}, each with its chargeCode) and finds
     * each one among the student's pending fees of that kind; answers the error text, or null.
     */
    private static String selectedFees(Store store, JSONObject user, String type, JSONObject params,
                                       List<JSONObject> selected) throws JSONException {
        if (!INSTALMENTS.equals(type) && !SERVICES.equals(type)) {
            return "Tipo de pago desconocido.";
        }
        JSONObject fees = params.optJSONObject("fees");
        JSONArray feesArray = fees == null ? null : fees.optJSONArray("feesArray");
        if (feesArray == null || feesArray.length() == 0) {
            return "Selecciona al menos un cargo.";
        }
        List<JSONObject> pending = pendingFees(store, user, type);
        for (int i = 0; i < feesArray.length(); i++) {
            String chargeCode = feesArray.getJSONObject(i).optString("chargeCode");
            JSONObject match = null;
            for (JSONObject fee : pending) {
                if (fee.getString("chargeCode").equals(chargeCode)) {
                    match = fee;
                }
            }
            if (match == null) {
                return "El cargo " + chargeCode + " ya no está pendiente.";
            }
            if (!selected.contains(match)) {
                selected.add(match);
            }
        }
        return null;
    }

    /**
     * The student's fees of one kind that no paid payment covers, by due date.
     */
    private static List<JSONObject> pendingFees(Store store, JSONObject user, String type) throws JSONException {
        TreeSet<String> paid = new TreeSet<>();
        for (JSONObject payment : payments(store, user)) {
            if ("PAID".equals(payment.getString("status"))) {
                JSONArray items = payment.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    paid.add(items.getJSONObject(i).getString("chargeCode"));
                }
            }
        }
        List<JSONObject> pending = new ArrayList<>();
        JSONArray fees = store.list("financeFees");
        for (int i = 0; i < fees.length(); i++) {
            JSONObject fee = fees.getJSONObject(i);
            if (fee.getString("userId").equals(user.getString("userId")) && fee.getString("typeOfFees").equals(type)
                    && !paid.contains(fee.getString("chargeCode"))) {
                pending.add(fee);
            }
        }
        pending.sort((a, b) -> a.optString("dueDate").compareTo(b.optString("dueDate")));
        return pending;
    }

    /**
     * What a fee owes today: days late; interest (penalty) at the monthly rate for each day late;
     * its condonation at the student's percentage; totalAmount = amount + interest; and a
     * collection charge on the amount once it is more than collectionChargeAfterDays late. Other
     * services owe their amount only.
     */
    private static JSONObject charge(Store store, JSONObject account, JSONObject fee) throws JSONException {
        JSONObject rules = store.object("financeRules");
        long amount = fee.getLong("amount");
        long daysLate = Math.max(0, ChronoUnit.DAYS.between(LocalDate.parse(fee.getString("dueDate")), today()));
        long penalty = 0;
        long collectionCharge = 0;
        if (INSTALMENTS.equals(fee.getString("typeOfFees"))) {
            penalty = Math.round(amount * rules.optDouble("monthlyInterestPercent", 0) / 100 * daysLate / 30);
            if (daysLate > rules.optInt("collectionChargeAfterDays", 0)) {
                collectionCharge = percent(amount, rules.optDouble("collectionChargePercent", 0));
            }
        }
        long penaltyCondonation = percent(penalty, account.optDouble("interestCondonationPercent", 0));
        return new JSONObject()
                .put("daysLate", daysLate)
                .put("penalty", penalty)
                .put("penaltyCondonation", penaltyCondonation)
                .put("totalAmount", amount + penalty)
                .put("collectionCharge", collectionCharge);
    }

    /**
     * What a payment comes to: its items with their interest, plus collection charges, less every
     * condonation.
     */
    private static long total(JSONObject payment) throws JSONException {
        long total = payment.optLong("penalties") - payment.optLong("penaltiesCondonation");
        JSONArray items = payment.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            total += item.getLong("amount") + item.optLong("penalty") - item.optLong("penaltyCondonation");
        }
        return total;
    }

    private static List<JSONObject> payments(Store store, JSONObject user) throws JSONException {
        List<JSONObject> payments = new ArrayList<>();
        JSONArray all = store.list("financePayments");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("userId").equals(user.getString("userId"))) {
                payments.add(all.getJSONObject(i));
            }
        }
        return payments;
    }

    private static JSONObject payment(Store store, JSONObject user, String field, String value) throws JSONException {
        for (JSONObject payment : payments(store, user)) {
            if (payment.optString(field).equals(value)) {
                return payment;
            }
        }
        return null;
    }

    /**
     * The student's finance account; one with no condonations when the seed has none.
     */
    private static JSONObject account(Store store, JSONObject user) throws JSONException {
        JSONObject account = store.find("financeAccounts", "userId", user.getString("userId"));
        return account != null ? account : new JSONObject().put("clientCode", user.optString("userNC"));
    }

    private static String statusDisplay(JSONObject payment) throws JSONException {
        return "PAID".equals(payment.getString("status")) ? "Pagado" : "Pendiente de pago";
    }

    private static long percent(long amount, double percent) {
        return Math.round(amount * percent / 100);
    }

    private static LocalDate today() {
        String today = System.getProperty("stub.today");
        return today == null ? LocalDate.now() : LocalDate.parse(today);
    }

    /**
     * As the app writes amounts: "$185.000".
     */
    static String money(long amount) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        return new DecimalFormat("$#,##0", symbols).format(amount);
    }

    private static String dateDisplay(String date) {
        return date.isEmpty() ? "" : LocalDate.parse(date).format(DATE_DISPLAY);
    }

    private static String dateTimeDisplay(String dateTime) {
        return LocalDateTime.parse(dateTime, DATE_TIME).format(DATE_TIME_DISPLAY);
    }

    /**
     * A one-page PDF (A4, Helvetica) with one line of text a row.
     */
    private static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 16 TL 50 790 Td\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET\n");
        byte[] content = text.toString().getBytes(StandardCharsets.ISO_8859_1);
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + content.length + " >>\nstream\n" + new String(content, StandardCharsets.ISO_8859_1) + "endstream"
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
