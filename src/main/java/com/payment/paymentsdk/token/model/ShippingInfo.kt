package com.payment.paymentsdk.token.model

/** The shipping block of a wallet token's payload; the SDK reads none of its fields. */
class ShippingInfo
