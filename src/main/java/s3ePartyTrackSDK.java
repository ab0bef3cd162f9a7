/*
 * Starts Party Track with the application context and forwards events, optional parameters and
 * payment data to the static Track methods. The class holds no state of its own.
 */
import android.content.Context;

import com.ideaworks3d.marmalade.LoaderAPI;

import it.partytrack.sdk.Track;

class s3ePartyTrackSDK {

	/************************************************************************
	 *                         HERE BEGINS PARTY-TRACK
	 ************************************************************************/
	 

	 public void PartyTrackStart (int api_key, String pub_key) {
	 	Context con = LoaderAPI.getActivity().getApplicationContext();
        Track.start(con, api_key, pub_key);
	 }

	 public void openPartyTrackDebugInfo () {
	        Track.setDebugMode(true);
	 }

	 public void setPartyTrackConfigure (String column_name, String id_value) {
	        Track.setOptionalparam(column_name, id_value);
	 }

	 public void sendPartyTrackEventWithId (int id) {
	       Track.event(id);
	 }

	 // custom
	 public void sendPartyTrackEventWithName (String id) {
          // Same Track.event call as the id variant, but with a string identifier.
          Track.event(id);
	 }

	 public void sendPartyTrackPaymentData (String name, int quantity, String cur, String str_price) {
	 	// The price arrives as a string: "4.99" becomes 4.99f, and malformed text throws
	 	// NumberFormatException.
	 	float price = Float.parseFloat(str_price);
	 	Track.payment(name, price, cur, quantity);
	 }

	 // 해당 method를 사용하시면 광고 최적화 시 활용되는 실시간 클릭 추적이 정지됩니다.
	 public void disablePartyTrackAdvertisementOptimize () {
	        Track.disableAdvertisementOptimize();
	 }

}
