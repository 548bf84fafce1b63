/*
 * Plain holder that pairs a pack id with a prop id.
 */
package brasaria.android.info;

public class PropInfo {
	public String packId;
	public String propId;
}
