/*
 * Integer ids, one per bound variable name, numbered from 1 in alphabetical order of the names,
 * with 0 kept apart.
 */
package androidx.databinding.library.baseAdapters;

/**
 * Binding-variable ids of the app, as a build gives every module's BR. They equal
 * com.calvitia.airport_navigator.BR, whose comment says how they are kept.
 */
public class BR {
  /**
   * Id 0 stands for every variable at once: a change notified with it refreshes all of a binding's
   * expressions rather than one.
   */
  public static final int _all = 0;

  public static final int adapter = 1;

  public static final int baseUrl = 2;

  public static final int bio = 3;

  public static final int buildingInfo = 4;

  public static final int data = 5;

  public static final int distance = 6;

  public static final int distanceKm = 7;

  public static final int distanceTime = 8;

  public static final int downloadStatus = 9;

  public static final int email = 10;

  public static final int imageUrl = 11;

  public static final int item = 12;

  public static final int keepEditData = 13;

  public static final int listener = 14;

  public static final int mall = 15;

  public static final int name = 16;

  public static final int navgraph = 17;

  public static final int phoneNumber = 18;

  public static final int photo = 19;

  public static final int profileImageUrl = 20;

  public static final int propertyImageUrl = 21;

  public static final int selectedCategory = 22;

  public static final int selectedRoute = 23;

  public static final int surname = 24;

  public static final int viewModel = 25;

  /**
   * Names are case-sensitive, so viewmodel has its own id, next to the 25 of viewModel; a layout
   * must use the exact spelling to reach either one.
   */
  public static final int viewmodel = 26;
}
