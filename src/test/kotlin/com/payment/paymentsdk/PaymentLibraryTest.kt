/*
 * Robolectric tests for a payment library. They cover configuration and address rules, card,
 * device and payment request building, and encrypted requests to a local PaymentGateway together
 * with status queries against it. They also cover the card picker sheet and card scan contract,
 * dialogs and toasts, mapping request details back to SDK models, and an OkHttp interceptor used
 * from two threads. Shared fixtures are one key, billing details and a valid config, which each
 * test varies with copy() so that one change explains one outcome. A gateway started through
 * startGateway is kept so that @After can shut it down, and idleUntil turns the main looper while
 * background work completes.
 */
package com.payment.paymentsdk

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.payment.paymentsdk.address.toPaymentSdkBillingDetails
import com.payment.paymentsdk.address.toPaymentSdkShippingDetails
import com.payment.paymentsdk.cards.CardScanResult
import com.payment.paymentsdk.cards.picker.CardPickerBottomSheet
import com.payment.paymentsdk.cards.scan.CardRequestBuilder
import com.payment.paymentsdk.cards.scan.CardScanContract
import com.payment.paymentsdk.cards.secure.TransactionRepository
import com.payment.paymentsdk.checkout.viewmodel.PaymentViewModel
import com.payment.paymentsdk.crypto.Encryptor
import com.payment.paymentsdk.device.DeviceInfoProvider
import com.payment.paymentsdk.http.AuthInterceptor
import com.payment.paymentsdk.integrationmodels.PaymentSdkBillingDetails
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.network.models.request.CardDetails
import com.payment.paymentsdk.request.PaymentRequestBuilder
import com.payment.paymentsdk.request.encrypted.EncryptedRequestBuilder
import com.payment.paymentsdk.result.TransactionResult
import com.payment.paymentsdk.transaction.query.TransactionStatusFetcher
import com.payment.paymentsdk.transaction.viewmodel.CheckoutViewModel
import com.payment.paymentsdk.ui.listenToRequestKeyBundle
import com.payment.paymentsdk.ui.showAlertDialog
import com.payment.paymentsdk.ui.showToast
import com.payment.paymentsdk.utils.ui.findView
import com.payment.paymentsdk.validationstate.ConfigCheckResult
import com.payment.paymentsdk.validationstate.ConfigCheckResult.*
import com.payment.paymentsdk.validationstate.MissingInfoEvent
import com.payment.paymentsdk.validator.AddressValidator
import com.payment.paymentsdk.validator.ConfigDataValidator
import com.payment.paymentsdk.viewmodel.factory.PaymentViewModelFactory
import com.paytabs.paytabscardrecognizer.cards.pay.paycardsrecognizer.sdk.Card
import gateway.PaymentGateway
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread
import retrofit2.HttpException
import com.payment.paymentsdk.viewmodel.factory2.PaymentViewModelFactory as StatusViewModelFactory

@RunWith(RobolectricTestRunner::class)
class PaymentLibraryTest {
    /**
     * The same key is handed to the gateway and to each Encryptor, so the gateway can read what
     * these tests send; sendsEncryptedPaymentToGateway shows that a different key is refused.
     */
    private val key = "0123456789abcdef0123456789abcdef"
    private val billing = PaymentSdkBillingDetails(
        "Dubai", "AE", "sam@mail.example", "Sam Lee", "+971500000000", "Dubai", "1 Palm St", null
    )
    /**
     * The baseline config passes validation (stateOf(config) is PaymentReady), so a single changed
     * field in the rule tests decides the resulting state.
     */
    private val config = PaymentSdkConfigurationDetails(
        profileId = "P1", serverKey = "server", clientKey = "client", cartId = "cart-1",
        cartDescription = "Order 1", currencyCode = "AED", amount = 42.5, customerIp = "10.0.0.1",
        merchantCountry = "AE", billingDetails = billing
    )
    /**
     * Built lazily, on first use within a test, so tests that never touch it build no activity.
     */
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }
    private var gateway: PaymentGateway? = null

    @After
    fun stopGateway() {
        gateway?.shutdown()
    }

    private fun startGateway() = PaymentGateway(key).also { gateway = it; it.start() }

    /**
     * Alternates between running the main looper's pending tasks and a 5 ms sleep that gives
     * background threads time, for at most 10 seconds of real time.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // done() is checked once more, so running out of time fails the test.
        assertTrue(done())
    }

    /**
     * Reads the state straight after construction; tests that need options call validate(...) on
     * an instance first.
     */
    private fun stateOf(details: PaymentSdkConfigurationDetails?) = ConfigDataValidator(details).getState()

    @Test
    fun validatesConfiguration() {
        assertSame(PaymentReady, stateOf(config))
        val events = MutableLiveData<MissingInfoEvent>()
        // A blank phone fails billing validation and posts a PhoneMissing event marked empty.
        assertFalse(AddressValidator(billing.copy(phone = ""), false).validate(events))
        assertTrue((events.value as MissingInfoEvent.PhoneMissing).isEmpty)
    }

    @Test
    fun buildsCardAndDeviceRequests() {
        // a device gives every activity a display; Robolectric does so only with this switch
        System.setProperty("robolectric.createActivityContexts", "true")
        // The lazy activity is first built inside this try, after the property is set; finally
        // clears the property even if buildPayload throws, so later tests run without it.
        val device = try { DeviceInfoProvider(activity).buildPayload() } finally { System.clearProperty("robolectric.createActivityContexts") }
        // The strings are converted: "05" becomes month 5 and "27" becomes year 2027, as
        // CardDetails("123", 5, 2027, number) shows.
        val card = CardRequestBuilder(config.copy(tokenFormat = "2")).setCardNumber("4111111111111111")
            .setExpiryMonth("05").setExpiryYear("27").setCvv("123").setHolderName("S Lee")
            .setTokenization(true).build()
        assertEquals(CardDetails("123", 5, 2027, "4111111111111111"), card.cardDetails)
        // The name comes from the holder name, the IP from the config, and the token format "2"
        // from the copied config.
        assertEquals(listOf("S Lee", "10.0.0.1", "2"), listOf(card.customerDetails?.name, card.customerDetails?.ip, card.tokenFormat))

        // merchant_ref in the custom JSON ends up as userDefined.merchantRef, and the package name
        // comes from the activity passed in through the device info.
        val request = PaymentRequestBuilder(config).setDeviceInfo(device)
            .setCustomFieldsJson("""{"merchant_ref":"M-7","payment_shipping_address":{"email":"a@b.example"}}""").build()
        assertEquals(listOf(42.5, "AED", "Sam Lee"), listOf(request.amount, request.currency, request.customerDetails?.name))
        assertEquals(activity.packageName, request.paymentOptions?.appPackageName)
        assertEquals("M-7", request.userDefined?.merchantRef)
        // Without any setting the locale is "en" and no return URL is set.
        assertEquals(listOf("en", null), listOf(request.locale, request.returnUrl))
    }

    @Test
    fun sendsEncryptedPaymentToGateway() {
        startGateway()
        val request = CardRequestBuilder(config).setCardNumber("4111111111111111").build()
        assertNull(request.cardDetails?.expYear) // no expiry year entered stays unset
        val viewModel = PaymentViewModelFactory(TransactionRepository(Encryptor(key)), ConfigDataValidator(config), config)
            .create(PaymentViewModel::class.java)
        // sendRequest works in the background, so the result is awaited through the LiveData.
        viewModel.sendRequest(request)
        idleUntil { viewModel.paymentResponse.value != null }
        assertEquals(PaymentGateway.PENDING, viewModel.paymentResponse.value!!.status)
        // encrypted with another key, the gateway cannot read the request
        val refused = runCatching {
            // runBlocking calls the suspend sendRequest, and runCatching keeps the thrown
            // exception.
            runBlocking { EncryptedRequestBuilder(Encryptor("fedcba9876543210")).sendRequest(request) }
        }.exceptionOrNull()
        // The cast fails the test if nothing was thrown or a different exception came back.
        assertEquals(400, (refused as HttpException).code())
    }

    @Test
    fun queriesStatusUntilMarkedPaid() {
        val gateway = startGateway()
        // A real payment is sent first to obtain a transaction reference for the status queries.
        val payment = runBlocking { TransactionRepository(Encryptor(key)).sendRequest(CardRequestBuilder(config).build()) }
        val viewModel = StatusViewModelFactory(TransactionStatusFetcher(Encryptor(key))).create(CheckoutViewModel::class.java)
        val paid = mutableListOf<Boolean>()
        // observeForever needs no lifecycle owner, so every emission is recorded in order.
        viewModel.successEvent.observeForever { paid += it }
        viewModel.fetchTransaction(payment.transactionReference!!, "P1")
        // The first query, made before the payment is marked paid, reports false.
        idleUntil { paid.size == 1 }
        gateway.markPaid(payment.transactionReference)
        viewModel.fetchTransaction(payment.transactionReference!!, "P1")
        idleUntil { paid.size == 2 }
        // The two queries give false and then true, and loading ends as false.
        assertEquals(listOf(false, true), paid)
        assertEquals(false, viewModel.loading.value)
    }

    /**
     * A bare host fragment that stores the countryIso from the bundle sent under request key
     * "card".
     */
    class Host : Fragment() {
        var picked: String? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) =
            FrameLayout(inflater.context)

        /**
         * The listener is registered once the view exists, before the picker is shown from this
         * fragment.
         */
        override fun onViewCreated(view: View, state: Bundle?) =
            listenToRequestKeyBundle("card") { picked = it.getString("countryIso") }
    }

    @Test
    fun picksCardFromBottomSheet() {
        val host = Host()
        // commitNow attaches the host at once, so its child fragment manager can show the sheet.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        val sheet = CardPickerBottomSheet.newInstance("card")
        sheet.show(host.childFragmentManager, "picker")
        // Idling lets the sheet create its view before the list is read.
        shadowOf(Looper.getMainLooper()).idle()
        val list = sheet.requireView().findView<RecyclerView>(R.id.payment_sdk_recyclerView)
        // The list is measured at 480 px wide with unbounded height and laid out by hand, so it
        // creates row views and position 1 has a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        list.layout(0, 0, 480, list.measuredHeight)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping the second row delivers "mastercard" to the host and removes the sheet.
        assertEquals("mastercard", host.picked)
        assertNull(host.childFragmentManager.findFragmentByTag("picker"))

        host.showToast("Card saved")
        assertEquals("Card saved", ShadowToast.getTextOfLatestToast())
        var confirmed = false
        // The lambda runs only once the positive button is clicked and the main looper has been
        // idled.
        host.showAlertDialog("Remove card", "Remove this card?") { confirmed = true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(confirmed)
    }

    @Test
    fun scansCard() {
        var scanned: CardScanResult? = null
        // Registers directly on the activity's result registry and launches with no input;
        // Robolectric records the start so a result can be fed back.
        activity.activityResultRegistry.register("scan", CardScanContract()) { scanned = it }.launch(null)
        val started = shadowOf(activity).nextStartedActivityForResult
        val data = Intent().putExtra("RESULT_PAYCARDS_CARD", Card("4111111111111111", "SAM LEE", "05/27"))
        // Feeds back an OK result carrying a scanned Card, which the contract turns into a
        // CardScanResult of holder, number and expiry.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
        assertEquals(CardScanResult("SAM LEE", "4111111111111111", "05/27"), scanned)
        // a card with no holder name keeps it null; a result with no card is no scan
        val noName = Intent().putExtra("RESULT_PAYCARDS_CARD", Card("4111111111111111", null, null))
        assertNull(CardScanContract().parseResult(Activity.RESULT_OK, noName)!!.holderName)
        // An Intent with no card extra parses to null.
        assertNull(CardScanContract().parseResult(Activity.RESULT_OK, Intent()))
    }

    @Test
    fun errorDialogClosesScreen() {
        // Clicking the dialog's positive button, after idling, must finish the activity.
        unnamed.ErrorDialogs.showErrorDialog(activity, "Billing city is missing")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Billing city is missing", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun mapsRequestDetailsBackToSdkModels() {
        // Shipping differs from billing in name and zip, so each mapping is shown to read its own
        // details.
        val shipping = billing.copy(name = "Ann Lee", zip = "00000")
        val request = PaymentRequestBuilder(config.copy(shippingDetails = shipping)).build()
        assertEquals(billing, request.customerDetails!!.toPaymentSdkBillingDetails())
        assertEquals(shipping, request.shippingDetails!!.toPaymentSdkShippingDetails())
    }

    @Test
    fun configRules() {
        assertSame(NullConfig, stateOf(null))
        // With both the profile id and the amount bad, ProfileIdMissing is reported, so the
        // profile id is checked before the amount.
        assertSame(ProfileIdMissing, stateOf(config.copy(profileId = "", amount = 0.0)))
        assertSame(ServerKeyMissing, stateOf(config.copy(serverKey = null)))
        assertSame(ClientKeyMissing, stateOf(config.copy(clientKey = "")))
        assertSame(CartIdMissing, stateOf(config.copy(cartId = null)))
        assertSame(CartDescriptionMissing, stateOf(config.copy(cartDescription = "")))
        // isEmpty tells a present but rejected currency code ("AEDX", false) from a missing one
        // (null, true).
        assertFalse((stateOf(config.copy(currencyCode = "AEDX")) as CurrencyCodeEmpty).isEmpty)
        assertTrue((stateOf(config.copy(currencyCode = null)) as CurrencyCodeEmpty).isEmpty)
        assertSame(AmountInvalid, stateOf(config.copy(amount = 0.0)))
        // An IP of only three parts is rejected, while a null IP still passes.
        assertSame(CustomerIpInvalid, stateOf(config.copy(customerIp = "10.0.0")))
        assertSame(PaymentReady, stateOf(config.copy(customerIp = null)))
        // A present but rejected country ("UAE") reports MerchantCountryEmpty with isEmpty false.
        assertFalse((stateOf(config.copy(merchantCountry = "UAE")) as MerchantCountryEmpty).isEmpty)
        val alternatives = ConfigDataValidator(config)
        // Asking for alternative payment methods makes this otherwise valid config fail.
        alternatives.validate(checkAlternatives = true)
        assertSame(AlternativeMethodsUnavailable, alternatives.getState())
    }

    @Test
    fun billingAndShippingRules() {
        assertTrue((stateOf(config.copy(billingDetails = billing.copy(city = ""))) as BillingCityEmpty).isEmpty)
        // With both the country and the zip changed, only the country error is reported.
        assertFalse((stateOf(config.copy(billingDetails = billing.copy(countryCode = "ZZ", zip = "1"))) as BillingCountryEmpty).isEmpty)
        assertSame(ConfigCheckResult.DetailsMissing, stateOf(config.copy(billingDetails = null)))
        // billing is not checked when the payment screen asks for it, or when a token stands in
        assertSame(PaymentReady, stateOf(config.copy(billingDetails = null, showBillingInfo = true)))
        assertSame(PaymentReady, stateOf(config.copy(billingDetails = null, token = "tok")))
        // a billing name only when asked for
        val noName = ConfigDataValidator(config.copy(billingDetails = billing.copy(name = null)))
        noName.validate()
        assertSame(PaymentReady, noName.getState())
        // Revalidating with hideBilling set makes the missing billing name count.
        noName.validate(hideBilling = true)
        assertTrue(noName.getState() is BillingNameEmpty)
        // shipping only when forced and not shown; its name is required
        val shipping = billing.copy(name = null)
        // Shipping with no name passes until its validation is forced, and passes again when the
        // shipping info is shown.
        assertSame(PaymentReady, stateOf(config.copy(shippingDetails = shipping)))
        assertTrue(stateOf(config.copy(shippingDetails = shipping, forceShippingInfoValidation = true)) is ShippingNameEmpty)
        assertSame(PaymentReady, stateOf(config.copy(shippingDetails = shipping, forceShippingInfoValidation = true, showShippingInfo = true)))
    }

    @Test
    fun zipRules() {
        // Builds a billing address for the given country and zip and checks it as billing, the
        // false argument.
        fun valid(country: String, zip: String?) = AddressValidator(billing.copy(countryCode = country, zip = zip), false).validate()
        // AE and BH accept a missing zip; SA requires one and accepts "12271".
        assertTrue(valid("AE", null))
        assertTrue(valid("BH", null))
        assertFalse(valid("SA", null))
        assertTrue(valid("SA", "12271"))
        // For GI only the exact code "GX11 1AA" is accepted; "GX11 1AB" is rejected.
        assertTrue(valid("GI", "GX11 1AA"))
        assertFalse(valid("GI", "GX11 1AB"))
        val events = MutableLiveData<MissingInfoEvent>()
        // The true argument checks the address as shipping, so the empty SA zip gives
        // ShippingZipEmpty, together with a ZipMissing event marked empty.
        val shipping = AddressValidator(billing.copy(countryCode = "SA", zip = ""), true)
        assertFalse(shipping.validate(events))
        assertTrue((events.value as MissingInfoEvent.ZipMissing).isEmpty)
        assertTrue(shipping.getState() is ShippingZipEmpty)
    }

    @Test
    fun concurrentCallsKeepTheirOwnRequests() {
        // AuthInterceptor runs first, then a stub interceptor answers 200 without any network, so
        // each response carries the request as AuthInterceptor passed it on.
        val client = OkHttpClient.Builder().addInterceptor(AuthInterceptor()).addInterceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("".toResponseBody()).build()
        }.build()
        val wrong = AtomicInteger()
        // Two threads make 5000 calls each, to paths /1 and /2.
        val calls = (1..2).map { n ->
            thread {
                repeat(5000) {
                    val sent = client.newCall(Request.Builder().url("http://gateway.example/$n").build()).execute().request
                    // A call counts as wrong if its request got the other thread's path or
                    // anything other than exactly one Authorization header.
                    if (sent.url.encodedPath != "/$n" || sent.headers("Authorization").size != 1) wrong.incrementAndGet()
                }
            }
        }
        // Both threads are joined before the count is read, so every call has finished.
        calls.forEach { it.join() }
        assertEquals(0, wrong.get())
    }

    @Test
    fun statusFetcherErrors() = runBlocking {
        val gateway = startGateway()
        val fetcher = TransactionStatusFetcher(Encryptor(key))
        // An unknown reference comes back as an ApiError carrying the gateway's message.
        val apiError = fetcher.fetchTransaction("TST404", "P1") as TransactionResult.ApiError
        assertEquals("Transaction not found", apiError.errorResponseBody.message)
        gateway.shutdown()
        // Inside runBlocking the local gateway hides the property, so this@PaymentLibraryTest is
        // needed to clear it, and @After then does not shut the gateway down a second time.
        this@PaymentLibraryTest.gateway = null
        // With the gateway stopped, the query ends as ConnectionFailure instead of throwing.
        assertSame(TransactionResult.ConnectionFailure, fetcher.fetchTransaction("TST1", "P1"))
    }
}
