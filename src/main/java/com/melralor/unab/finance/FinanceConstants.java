/*
 * String constants shared by the finance screens: mashup service names, keys read from mashup
 * responses, Bundle extra keys, payment-mode values and one broadcast action. Interface fields are
 * implicitly public static final, so classes use them directly or by implementing the interface.
 * Some values repeat across groups, such as "generalInformation", "penalties" and "status",
 * because each group is looked up in a different map. Code matches on the values rather than on
 * the constant names, so editing a value changes what is requested or read.
 */
package com.melralor.unab.finance;

public interface FinanceConstants {

    /*Constants of mashups */
    String MASHUP_FINANCE_GET_INFORMATION = "financesGetInformation";
    String MASHUP_FINANCE_GET_PAID_INSTALMENTS = "financesGetHistoricalPayments";
    /**
     * The value names a load-payment-process call even though the constant says penalties; callers
     * get the value.
     */
    String MASHUP_FINANCE_CALCULATE_PANELTIES = "financesLoadPaymentProcess";
    String MASHUP_FINANCE_PAYMENT_PROCESS = "financesStartPaymentProcess";
    String MASHUP_FINANCE_GET_PAYMENT_DETAIL = "financesGetHistoricalPaymentDetail";
    String MASHUP_FINANCE_GET_PAYMENT_RECEIPT = "financesGetVoucher";

    /* Constants of mashup response keys*/
    String KEY_MASHUP_GENERAL_INFORMATION = "generalInformation";
    String KEY_MASHUP_URL = "url";
    String KEY_MASHUP_FINANCE_INFORMATION = "financeInformation";
    String KEY_MASHUP_HISTORICAL_PAYMENT_RESPONSE = "historicalPaymentsResponse";
    String KEY_MASHUP_PAYMENT_STATUS = "PaymentStatus";
    String KEY_MASHUP_PAYMENT_DETAIL_RESPONSE = "paymentDetailResponse";
    String KEY_MASHUP_PAYMENT_LIST_RESPONSE = "paymentList";
    String KEY_MASHUP_TRANSACTION = "transaction";
    String KEY_MASHUP_DETAIL = "detail";
    String KEY_MASHUP_OTHER_PAYMENTS = "otherPayments";
    String KEY_MASHUP_PENDING_FEES = "pendingFees";
    String KEY_MASHUP_PENALTIES = "penalties";
    String KEY_MASHUP_PAYMENT_RESPONSE = "paymentProcessStartResponse";
    String KEY_MASHUP_STATUS = "status";
    /**
     * Response key for the call named by MASHUP_FINANCE_CALCULATE_PANELTIES, whose value it
     * embeds.
     */
    String KEY_MASHUP_PENELTY_RESPONSE = "financesLoadPaymentProcessResponse";
    String KEY_MASHUP_PAYMENT_VOUCHER_RESPONSE = "voucherResponse";
    String KEY_MASHUP_HISTORICAL_YEAR_LIST = "historicarYearList";
    String KEY_MASHUP_CONDONATIONS = "condonations";

    /*Constants for Bundle parameters */
    String KEY_BUNDLE_GENERAL_INFORMATION = "generalInformation";
    String KEY_BUNDLE_YEARS = "years";
    String KEY_BUNDLE_OTHER_SERVICES_ITEMS_SELECTED = "otherServicesItemsSelected";
    String KEY_BUNDLE_PENDING_FEE_ITEMS_SELECTED = "pendingFeeItemsSelected";
    String KEY_BUNDLE_PENALTIES = "penalties";
    String KEY_BUNDLE_PAYMENT_PROCESS_DETAIL = "paymentProcessDetail";
    String KEY_BUNDLE_PAYMENT_STATUS = "status";
    String KEY_BUNDLE_IS_PAYMENT_REQUEST = "isPaymentRequest";
    String KEY_BUNDLE_PAID_TRANSACTION_TOKEN = "paidTransactionToken";
    String KEY_BUNDLE_PAID_ITEMS = "paidItemVO";

    /*Constants for detect Payment mode */
    String PAYMENT_MODE = "payment_mode";
    String PAYMENT_MODE_INSTALLMENT = "payment_mode_installment";
    String PAYMENT_MODE_SERVICES = "payment_mode_services";
    String PAYMENT_MODE_PAID = "payment_mode_paid";

    /**
     * Senders and receivers of this broadcast must use this same action string to reach each
     * other.
     */
    String BROADCAST_PAYMENT_ACTION = "melralor.finance.payment.action";


}
