package jp.co.quatevan.smartphone.sdk;

/**
 * What the ad page reaches as "mad": the spot, the subscriber and, once known, the location.
 */
public class QuateVanJs {
	public String spotId;
	public String subscriberId;
	public Double latitude;
	public Double longitude;

	public QuateVanJs(String spotId, String subscriberId) {
		this.spotId = spotId;
		this.subscriberId = subscriberId;
	}

	public boolean haveLocation() {
		return latitude != null && longitude != null;
	}

	@Override
	public String toString() {
		return "QuateVanJs[spotId=" + spotId + ", subscriberId=" + subscriberId + ", latitude="
				+ latitude + ", longitude=" + longitude + "]";
	}
}
