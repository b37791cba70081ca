/*
 * Declares an empty package-private class with no fields or methods.
 */
package ru.quavenia.uguard.comm.sms;

class SmsSentinel {

}
