package stopwatch.util;

/**
 * Comparisons that accept nulls.
 */
public class ObjectUtils {

	public static boolean equals(Object o1, Object o2) {
		return (o1 == null) ? o2 == null : o1.equals(o2);
	}

	/**
	 * Null sorts first; otherwise both objects must be Comparable.
	 */
	public static int compareTo(Object o1, Object o2) {
		if (o1 == null) {
			return (o2 == null) ? 0 : -1;
		}
		if (o2 == null) {
			return 1;
		}
		return ((Comparable) o1).compareTo(o2);
	}
}
