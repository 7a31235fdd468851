// Stand-in for Treessence's Formatter interface (fr.bipi.tressence.common.formatter.Formatter).
package fr.bipi.tressence.common.b;

public interface a {
    String a(int priority, String tag, String message);
}
