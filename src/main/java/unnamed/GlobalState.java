/*
 * Holds package-wide static state: flags, counters, 143 item vector slots, selection indices and a
 * grid.
 */
package unnamed;

import java.util.Vector;

public final class GlobalState {

  static boolean ready;
  static int count = 0;
  static Vector[] itemLists = new Vector[143];
  
  public static int selectedIndex=0;
  public static int lastIndex=0;
  
  private static int pendingId = -1;
  
  static int[][] grid = null;
  
  
}
