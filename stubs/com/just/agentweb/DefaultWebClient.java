// Stand-in for the AgentWeb library, which no registry here serves.
package com.just.agentweb;

public class DefaultWebClient {
    /** What a link to another app does: open it, ask the user first, or refuse it. */
    public enum OpenOtherPageWays { OPEN, ASK, REFUSE }
}
