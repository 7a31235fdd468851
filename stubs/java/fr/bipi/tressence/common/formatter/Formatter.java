// Stand-in for Treessence's Formatter interface (fr.bipi.tressence.common.formatter.Formatter).
package fr.bipi.tressence.common.formatter;

public interface Formatter {
    String format(int priority, String tag, String message);
}
