/*
 * An enum constant with an integer code, returned by a().
 */
package w3;

public interface b {
  int a();
}
