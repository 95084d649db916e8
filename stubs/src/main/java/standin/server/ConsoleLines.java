// Part of the stand-in server: a stand-in plugin that takes console lines of its own (afk, papi, lp).
package standin.server;

public interface ConsoleLines {
    /** @return whether the line was this plugin's */
    boolean onConsoleLine(String[] words, String line);
}
