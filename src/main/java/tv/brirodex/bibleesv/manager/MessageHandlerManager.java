/*
 * Fans events out to every registered Handler. Screens register with addHandler and leave with
 * removeHandler, and any sender posts one of the event codes below, with or without a payload, to
 * all of them. Each message is queued on its handler's own looper, so delivery happens later on
 * that handler's thread, not inside the send call. The list is a plain static ArrayList with no
 * locking, shared by all callers.
 */
package tv.brirodex.bibleesv.manager;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * MessageHandler를 이용한 Thread통신을 도와주기 위한 Manager
 */
public class MessageHandlerManager {
    // Message 정보(Event)
    public final static int SEARCH_ITEM_SELECTED   = 1;
    /**
     * These codes go into Message.what, which receivers compare against to tell events apart; each
     * value from 1 to 7 is used once.
     */
    public final static int REFRESH_FAVORITE_LIST  = 2;
    public final static int CHANGE_FONT_LIST       = 3;
    public final static int REFRESH_TODAY_LIST     = 4;
    public final static int CHANGE_ALARM_TIME      = 5;
    public final static int REFRESH_BOOK_LIST      = 6;
    public final static int MOVE_VERSE_LINE        = 7;

    // Handler List
    public static List<Handler> mHandlerList = new ArrayList<Handler>();

    /**
     * addHandler
     * 핸들러를 추가하기 위한 함수이다.
     *
     * @param handler
     */
    public static void addHandler(Handler handler) {
        if(mHandlerList != null) {
            // The same handler added twice is kept twice and then receives each broadcast twice.
            mHandlerList.add(handler);
        }
    }

    /**
     * removeHandler
     * 핸들러를 삭제하기 위한 함수이다.
     *
     * @param handler
     */
    public static void removeHandler(Handler handler) {
        if(mHandlerList != null) {
            // remove takes out only the first matching entry, and a handler not in the list is
            // ignored.
            mHandlerList.remove(handler);
        }
    }

    /*************************************************************
     * Broadcast Message 함수들
     * sendBroadcastEmpty : Data를 보내지 않는다.
     * sendBroadcastBoolean : Boolean 타입의 데이터를 보낸다.
     * sendBroadcastInteger : Integer 타입의 데이터를 보낸다.
     * sendBroadcastString : String 타입의 데이터를 보낸다.
     * sendBroadcastObject : Object 타입의 데이터를 보낸다.
     *************************************************************/
    public static void sendBroadcastEmpty(int what) {
        if(mHandlerList != null) {
            // The loop walks the list by index from the first registered handler to the last, and
            // null entries are skipped.
            int count = mHandlerList.size();
            for(int i=0;i<count;i++) {
                Handler handler = mHandlerList.get(i);
                if (handler != null) {
                    // Only what is set, so receivers get a Message with no payload.
                    handler.sendEmptyMessage(what);
                }
            }
        }
    }

    public static void sendBroadcastBoolean(int what, boolean bool) {
        if(mHandlerList != null) {
            int count = mHandlerList.size();
            for(int i=0;i<count;i++) {
                Handler handler = mHandlerList.get(i);
                if (handler != null) {
                    // obtainMessage takes a Message from the shared pool with this handler already
                    // set as its target; each handler needs its own Message because a sent Message
                    // cannot be sent again.
                    Message message = handler.obtainMessage();
                    message.what = what;
                    // The boolean is boxed into a Boolean, so receivers read it back by casting
                    // obj.
                    message.obj = bool;
                    handler.sendMessage(message);
                }
            }
        }
    }

    public static void sendBroadcastInteger(int what, int data) {
        if(mHandlerList != null) {
            int count = mHandlerList.size();
            for(int i=0;i<count;i++) {
                Handler handler = mHandlerList.get(i);
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = what;
                    // The int is boxed the same way, so 5 arrives as an Integer holding 5 in obj.
                    message.obj = data;
                    handler.sendMessage(message);
                }
            }
        }
    }

    public static void sendBroadcastString(int what, String data) {
        if(mHandlerList != null) {
            int count = mHandlerList.size();
            for(int i=0;i<count;i++) {
                Handler handler = mHandlerList.get(i);
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = what;
                    message.obj = data;
                    handler.sendMessage(message);
                }
            }
        }
    }

    public static void sendBroadcastObject(int what, Object object) {
        if(mHandlerList != null) {
            int count = mHandlerList.size();
            for(int i=0;i<count;i++) {
                Handler handler = mHandlerList.get(i);
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = what;
                    // The same object reference goes to every handler, so receivers on different
                    // threads share it.
                    message.obj = object;
                    handler.sendMessage(message);
                }
            }
        }
    }
}
