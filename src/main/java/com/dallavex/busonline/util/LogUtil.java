package com.dallavex.busonline.util;

public class LogUtil {

    public LogUtil() {
    }

    /**
     * Usage:Log.e(TAG,Stack2String(e)) or throw new RuntimeException(Stack2String(e))
     * @param object
     * @return for an exception, its description, one "at ..." line per stack frame and
     *         the cause's message if there is a cause; otherwise object.toString(), or null
     */
    public  static String Stack2String(Object object) {

        if (object == null){
            return null;
        } else if (object instanceof Exception){
            Exception e = (Exception)object;
            StringBuffer sb = new StringBuffer();

            sb.append(e + "\r\n");

            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                sb.append("\t\tat " + stackTraceElement.toString() + "\r\n");
            }

            Throwable t = e.getCause();
            if (t != null) {
                // For the cause, only its message is added, not its frames.
                sb.append("\t\tCause DetailMessage is :" + t.getMessage());
            }

            return sb.toString();
        } else {
            return object.toString();
        }

    }
}
