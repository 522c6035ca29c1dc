package unnamed;

/**
 * Returns the absolute value of the first element of a float array; an empty array throws.
 */
public final class AbsFirstFunction implements Pb {

	@Override
	public Object apply(Object v) {
		return Math.abs(((float[]) v)[0]);
	}
}
