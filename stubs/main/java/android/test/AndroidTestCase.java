// Stand-in for android.test.AndroidTestCase, which the Android runtime here lacks; ContactTest extends it and calls none of its members.
package android.test;

/**
 * Empty, unlike Android's, which extends TestCase and gives getContext.
 */
public class AndroidTestCase {
}
