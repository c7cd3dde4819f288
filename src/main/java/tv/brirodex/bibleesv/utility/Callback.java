/*
 * Generic result callback: success delivers a value, and failure delivers an integer code with the
 * exception.
 */
package tv.brirodex.bibleesv.utility;

public interface Callback<T> {
    void onResponse(T result);
    void onException(int code, Exception e);
}
