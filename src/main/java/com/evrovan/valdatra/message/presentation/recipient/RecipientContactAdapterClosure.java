/*
 * Empty package-private class with no members.
 */
package com.evrovan.valdatra.message.presentation.recipient;

class RecipientContactAdapterClosure {
}
