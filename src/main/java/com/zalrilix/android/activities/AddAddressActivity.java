/*
 * Lets the user pick a delivery spot by panning a map, fill in name, flat, building, street, city
 * and area, and send it to the server as a new address or as an edit of a passed-in one. onCreate
 * reads the intent extras, seeds lat/lng from the GPS tracker, and when an address model is
 * supplied it overrides them and the form from that model's JSON address string. The map fragment
 * then calls onMapReady, which centres the camera and sends every camera stop to
 * setLatLngAndAddress. The fields lat, lng, mapLocation, cityId and areaId are written by these
 * callbacks and by the pickers, and read when the request is built. City lists, area lists and
 * saves all go through RestCaller and come back to onSuccess, which tells them apart by request
 * code.
 */
package com.zalrilix.android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalrilix.android.R;
import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.databinding.ActivityAddAddressBinding;
import com.zalrilix.android.global.Config;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.global.GpsTracker;
import com.zalrilix.android.models.AddressModel;
import com.zalrilix.android.models.AreaModel;
import com.zalrilix.android.models.CityModel;
import com.zalrilix.android.models.UserModel;
import com.zalrilix.android.network.ResponseHandler;
import com.zalrilix.android.network.RestCaller;
import com.zalrilix.android.network.RetrofitClient;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance receives both the map-ready callback and every network response, so all shared
 * state below lives in fields rather than being passed between calls.
 */
public class AddAddressActivity extends BaseActivity implements OnMapReadyCallback, ResponseHandler {

    /**
     * Only compared in onActivityResult; it has the same value as SAVE_ADDRESS_REQ_CODE, but the
     * two are matched in different callbacks and never meet.
     */
    private static final int AUTOCOMPLETE_REQUEST_CODE = 1;

    private GoogleMap mMap;

    /**
     * A latitude of exactly 0 is treated as "no position yet" by onCreate and onMapReady, which
     * skip or replace the camera move in that case.
     */
    private double lat, lng;
    /**
     * Holds the centre of the map at the last camera stop, or the last fused location found in
     * onCreate.
     */
    private LatLng pinLocation;
    /**
     * Reverse-geocoded text for the pin, shown in tvLocation and sent as mapAddress; stays empty
     * until a camera stop or a loaded address fills it.
     */
    private String mapLocation = "";

    private ActivityAddAddressBinding binding;
    /**
     * Used for the onCreate moves and the current-location button; onMapReady and the place search
     * zoom to 15 instead.
     */
    private final int zoomLevel = 13;
    /**
     * Passed to RestCaller and matched in onSuccess; editAddress also uses SAVE_ADDRESS_REQ_CODE,
     * so a save and an edit share one success path.
     */
    private final int SAVE_ADDRESS_REQ_CODE = 1, GET_CITIES_REQ_CODE = 2, GET_AREAS_REQ_CODE = 3;

    /**
     * fromProfile picks where the user goes after a save; isAddressAvailable false makes
     * saveAddress mark the new address as the default delivery address.
     */
    private boolean fromProfile = false, isAddressAvailable = false;

    /**
     * Titles shown by the pickers, rebuilt from cityModelList and areaModelList on each response;
     * a pick is mapped back to its id by matching this text.
     */
    private List<String> citiesList = new ArrayList<>(), areaList = new ArrayList<>();
    private List<CityModel> cityModelList = new ArrayList<>();
    private List<AreaModel> areaModelList = new ArrayList<>();
    /**
     * Sent as request ids; an empty string means none chosen, and areaId is reset to empty
     * whenever a new city is picked.
     */
    private String cityId = "", areaId = "";

    /**
     * A non-null model puts the screen in edit mode: confirm calls editAddress with its id, and
     * its stored lat/lng override the tracker position.
     */
    private AddressModel addressModel;
    /**
     * Filled from the loaded address JSON, then overwritten by Validation from the trimmed form
     * text before any request is built.
     */
    private String flatNumber, buildingName, street, area, city, addressName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            // Passing 0 resets every system UI visibility flag on API 23 and up, including the
            // light-status-bar flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                getWindow().getDecorView().setSystemUiVisibility(0);
        }
        binding = ActivityAddAddressBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        binding.backBtn.setOnClickListener(v -> onBackPressed());

        // Without extras the screen starts in add mode with empty city, area and ids.
        if (getIntent().getExtras() != null) {
            fromProfile = getIntent().getExtras().getBoolean("fromProfile", false);
            isAddressAvailable = getIntent().getExtras().getBoolean("isAddressAvailable", false);
            cityId = getIntent().getExtras().getString("cityId", "");
            String cityName = getIntent().getExtras().getString("cityName", "");
            // Any non-null result switches to edit mode below; the city name set next may be
            // replaced by the "city" value from the model's JSON.
            addressModel = Utility.convertObject(getIntent().getExtras().getString("addressModel", ""), AddressModel.class);
            binding.etCity.setText(cityName);
        }

        // The tracker gives the first guess of position; if it has no fix, lat and lng stay 0 and
        // the fused-location branch below runs.
        tracker = new GpsTracker(activity);
        Location mLastLocation = tracker.getLocation();
        if (mLastLocation != null) {
            lat = mLastLocation.getLatitude();
            lng = mLastLocation.getLongitude();
        }

        // The address field is a JSON string with optional keys; ids from the model take
        // precedence over the cityId extra.
        if (addressModel != null) {
            try {
                JSONObject jsonObject = new JSONObject(addressModel.getAddress());
                // The null checks keep the ids as they were, for example an empty areaId, when the
                // model has none.
                if (addressModel.getAreaId() != null) {
                    areaId = String.valueOf(addressModel.getAreaId());
                }
                if (addressModel.getCityId() != null) {
                    cityId = String.valueOf(addressModel.getCityId());
                }
                if (jsonObject.has("apartment"))
                    flatNumber = jsonObject.getString("apartment");
                // getString turns a stored number into text, so lat saved as 25.2 by saveAddress
                // or as "25.2" both parse back to 25.2.
                if (jsonObject.has("lat"))
                    lat = Double.parseDouble(jsonObject.getString("lat"));
                if (jsonObject.has("lng"))
                    lng = Double.parseDouble(jsonObject.getString("lng"));
                if (jsonObject.has("name"))
                    addressName = jsonObject.getString("name");
                if (jsonObject.has("buildingName"))
                    buildingName = jsonObject.getString("buildingName");
                if (jsonObject.has("street"))
                    street = jsonObject.getString("street");
                if (jsonObject.has("area"))
                    area = jsonObject.getString("area");
                if (jsonObject.has("city"))
                    city = jsonObject.getString("city");
                if (jsonObject.has("mapAddress"))
                    mapLocation = jsonObject.getString("mapAddress");

                // Keys missing from the JSON leave their field null, and setText(null) shows an
                // empty box.
                binding.etFlatNumber.setText(flatNumber);
                binding.etBuildingName.setText(buildingName);
                binding.etStreet.setText(street);
                binding.etAddress.setText(addressName);
                binding.etArea.setText(area);
                binding.etCity.setText(city);
                binding.tvLocation.setText(mapLocation);

                // In onCreate the map is not ready yet, because getMapAsync is only called further
                // down. This branch and the else branch below normally do nothing, and onMapReady
                // does the camera move from lat/lng instead.
                if (mMap != null) {
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(lat, lng))
                            .zoom(zoomLevel).bearing(0).tilt(0)
                            .build();                   // Creates a CameraPosition from the builder
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            } catch (Exception e) {
                // A parse error stops at the failing key, so fields read before it keep their
                // values and the rest stay as they were.
                e.printStackTrace();
            }
        }


        // Runs when neither the tracker nor a loaded address gave a latitude; both location
        // permissions must be granted or nothing is requested.
        if (lat == 0) {

            // Construct a FusedLocationProviderClient.
            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Registered with the activity, so the listener is dropped when the activity
                // stops; a result that arrives before onMapReady is ignored and lat stays 0.
                fusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                    if (location != null && mMap != null) {
                        pinLocation = new LatLng(location.getLatitude(), location.getLongitude());
                        lat = location.getLatitude();
                        lng = location.getLongitude();

                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(pinLocation)
                                .zoom(zoomLevel).bearing(0).tilt(0).build();                   // Creates a CameraPosition from the builder
                        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    }
                });
            }
        } else {
            if (mMap != null) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(lat, lng))
                        .zoom(zoomLevel).bearing(0).tilt(0)
                        .build();                   // Creates a CameraPosition from the builder
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }

        // getMapAsync is what later calls onMapReady with the map; without the fragment the map,
        // pin and camera listeners never start.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }


        // The button's label holds the two-step state: the first press with the "confirm location"
        // label slides the address form up and relabels the button, and any later press validates
        // and sends.
        binding.btnConfirm.setOnClickListener(v -> {
            if (binding.btnConfirm.getText().toString().equals(getString(R.string.confirm_location))) {
                Transition transition = new Slide(Gravity.BOTTOM);
                transition.setDuration(600);
                transition.addTarget(binding.linearAddressInformation);
                TransitionManager.beginDelayedTransition(binding.linearBottom, transition);
                binding.linearAddressInformation.setVisibility(View.VISIBLE);
                binding.btnConfirm.setText(getString(R.string.save_this_address));
            } else {
                // Edit mode sends the existing id; otherwise a new address is created. Neither
                // runs unless all four required fields are filled.
                if (Validation()) {
                    if (addressModel != null) editAddress(String.valueOf(addressModel.getId()));
                    else saveAddress();
                }
            }
        });

        // If the tracker has no fix, the camera goes back to the last known lat/lng; the idle
        // listener then refreshes the pin and address text.
        binding.btnCurrentLocation.setOnClickListener(onClick -> {
            Location latestLocation = tracker.getLocation();
            if (latestLocation != null) {
                lat = latestLocation.getLatitude();
                lng = latestLocation.getLongitude();
            }
            if (mMap != null) {
                Utility.animateCameraToLocation(new LatLng(lat, lng), mMap, zoomLevel);
            }
        });

        // Zooming keeps the centre, so the immediate setLatLngAndAddress reads the same point; the
        // camera-idle listener refreshes it again once the animation ends.
        binding.btnPlus.setOnClickListener(v -> {
            if (mMap != null) mMap.animateCamera(CameraUpdateFactory.zoomIn());
            setLatLngAndAddress();
        });
        binding.btnMinus.setOnClickListener(v -> {
            if (mMap != null) mMap.animateCamera(CameraUpdateFactory.zoomOut());
            setLatLngAndAddress();
        });
        // The first area request uses whatever cityId the extras or address model gave, which may
        // be empty.
        getCities();
        getAreas();

        // Picking a city clears the chosen area (its text and areaId) and reloads areas for the new
        // cityId, so no area of the previous city is sent with it. If nothing in cityModelList
        // matches the chosen title, cityId and the area list stay as they were.
        binding.etCity.setOnClickListener(v -> Utility.showListPicker(activity, getString(R.string.select_emirates), citiesList, (item, dialog) -> {
            binding.etCity.setText(item);
            for (CityModel cityModel : cityModelList) {
                if (cityModel.getTitle().equals(item)) {
                    cityId = String.valueOf(cityModel.getId());
                    binding.etArea.getText().clear();
                    areaId = "";
                    showWaitingDialog();
                    getAreas();
                    break;
                }

            }
            dialog.dismiss();
        }));
        // The text is set even when no area matches the picked name; areaId then keeps its
        // previous value.
        binding.etArea.setOnClickListener(v -> Utility.showListPicker(activity, getString(R.string.select_area), areaList, (item, dialog) -> {
            binding.etArea.setText(item);
            for (AreaModel areaModel : areaModelList) {
                if (areaModel.getName().equals(item)) {
                    areaId = String.valueOf(areaModel.getId());
                    break;
                }
            }
            dialog.dismiss();
        }));

    }


    /**
     * Shows no waiting dialog itself; the response path in onSuccess dismisses it anyway. A
     * missing stored user clears the login state instead of calling the server.
     */
    private void getCities() {
        UserModel user = Preferences.getUserDetails(activity);
        if (user != null) {
            Map<String, String> params = new HashMap<>();
            params.put("auth_token", user.getAuth_token());
            params.put("language", Preferences.getLanguage(activity));
            new RestCaller(this, this, RetrofitClient.getInstance().getCities(params), GET_CITIES_REQ_CODE);
        } else {
            Preferences.logoutDefaults(activity);
        }
    }

    /**
     * Called at start and after each city pick; the response replaces the whole area list for the
     * current cityId.
     */
    private void getAreas() {
        UserModel user = Preferences.getUserDetails(activity);
        if (user != null) {
            Map<String, String> params = new HashMap<>();
            params.put("auth_token", user.getAuth_token());
            params.put("cityId", cityId);
            params.put("language", Preferences.getLanguage(activity));
            new RestCaller(this, this, RetrofitClient.getInstance().getAreas(params), GET_AREAS_REQ_CODE);
        } else {
            Preferences.logoutDefaults(activity);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the Places autocomplete result: a place with coordinates recentres the map at
        // zoom 15, and the following camera stop updates the pin and address text.
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = null;
                if (data != null) {
                    place = Autocomplete.getPlaceFromIntent(data);
                }
                if (place != null) {
                    LatLng latLng = place.getLatLng();
                    if (latLng != null) {
                        // zoom to the location
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(latLng)
                                .zoom(15).bearing(0).tilt(0)
                                .build();                   // Creates a CameraPosition from the builder
                        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        binding.etSearch.setText(place.getAddress());
                    }
                }
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                com.google.android.gms.common.api.Status status = null;
                if (data != null) {
                    status = Autocomplete.getStatusFromIntent(data);
                }
                // An error result logs only the status message; the map and form are left as they
                // were.
                if (status != null && status.getStatusMessage() != null)
                    Log.i("TAG", status.getStatusMessage());
            } else if (resultCode == RESULT_CANCELED) {
                Log.i("Cancelled", "Cancel");
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the map for every other method. If neither location permission is granted it returns
     * early, so no camera move or idle listener is set up and panning won't update lat, lng or the
     * address text.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The lat/lng in effect here come from the tracker or the loaded address, unless a fused
        // location arrived first.
        if (lat != 0) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(lat, lng))
                    .zoom(15).bearing(0).tilt(0)
                    .build();                   // Creates a CameraPosition from the builder
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        // The blue dot is shown but the built-in button is hidden, since btnCurrentLocation does
        // that job.
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setCompassEnabled(true);

        // The main path that keeps lat, lng, pinLocation and mapLocation in step with what the
        // user sees after each pan or zoom.
        mMap.setOnCameraIdleListener(this::setLatLngAndAddress);

    }

    /**
     * The pin is the visible region's centre, not a marker. For example, bounds from (25.0, 55.0)
     * to (25.2, 55.4) give a pin at (25.1, 55.2), which is then reverse-geocoded into tvLocation.
     */
    private void setLatLngAndAddress() {
        if (mMap == null) return;
        LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        pinLocation = bounds.getCenter();
        lat = pinLocation.latitude;
        lng = pinLocation.longitude;
        mapLocation = Utility.getCompleteAddress(activity, pinLocation);
        binding.tvLocation.setText(mapLocation);

    }


    /**
     * Copies all six trimmed fields into the shared strings, even when it fails. It then checks
     * name, flat, building and street in that order, and the first empty one is shaken and
     * reported. Area and city are copied but not checked.
     */
    private boolean Validation() {

        addressName = binding.etAddress.getText().toString().trim();
        flatNumber = binding.etFlatNumber.getText().toString().trim();
        buildingName = binding.etBuildingName.getText().toString().trim();
        street = binding.etStreet.getText().toString().trim();
        area = binding.etArea.getText().toString().trim();
        city = binding.etCity.getText().toString().trim();

        if (addressName.isEmpty()) {
            YoYo.with(Techniques.Shake).duration(500).playOn(binding.etAddress);
            Utility.showToast(activity, activity.getString(R.string.please_enter_the_name_of_address));
            return false;
        }
        if (flatNumber.isEmpty()) {
            YoYo.with(Techniques.Shake).duration(500).playOn(binding.etFlatNumber);
            Utility.showToast(activity, activity.getString(R.string.please_enter_flat_number));
            return false;
        }
        if (buildingName.isEmpty()) {
            YoYo.with(Techniques.Shake).duration(500).playOn(binding.etBuildingName);
            Utility.showToast(activity, activity.getString(R.string.please_enter_building_number));
            return false;
        }
        if (street.isEmpty()) {
            YoYo.with(Techniques.Shake).duration(500).playOn(binding.etStreet);
            Utility.showToast(activity, activity.getString(R.string.please_enter_street_number));
            return false;
        }
        return true;

    }


    /**
     * Params are multipart RequestBody parts. Everything about the address except its ids goes in
     * one JSON string, with the map pin saved as numeric lat and lng.
     */
    private void saveAddress() {
        Map<String, RequestBody> params = new HashMap<>();
        UserModel user = Preferences.getUserDetails(activity);
        if (user != null) {

            params.put("auth_token", Utility.getRequestParam(user.getAuth_token()));
            params.put("cityId", Utility.getRequestParam(cityId));
            params.put("areaId", Utility.getRequestParam(areaId));
            // When the user has no address yet, the first one saved is flagged as default.
            if (!isAddressAvailable) {
                params.put("isDefaultDeliveryAddress", Utility.getRequestParam("YES"));
            }
            /* `address` = JSON object holding all address fields */
            JSONObject addressObject = new JSONObject();
            try {
                addressObject.put("name", addressName);
                addressObject.put("apartment", flatNumber);
                addressObject.put("buildingName", buildingName);
                addressObject.put("street", street);
                addressObject.put("area", area);
                addressObject.put("city", city);
                addressObject.put("mapAddress", mapLocation);
                addressObject.put("lat", lat);
                addressObject.put("lng", lng);
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.put("address", Utility.getRequestParam(addressObject.toString()));
            params.put("language", Utility.getRequestParam(Preferences.getLanguage(activity)));

            // The waiting dialog is dismissed in onSuccess under SAVE_ADDRESS_REQ_CODE.
            showWaitingDialog();
            new RestCaller(activity, this, RetrofitClient.getInstance().saveAddress(params), SAVE_ADDRESS_REQ_CODE);
        } else {
            logoutUser();
        }
    }


    /**
     * Builds the same address JSON as saveAddress, plus addressId and without the default flag,
     * and reports back under the save request code.
     */
    private void editAddress(String addressId) {
        Map<String, RequestBody> params = new HashMap<>();
        UserModel user = Preferences.getUserDetails(activity);
        if (user != null) {
            params.put("auth_token", Utility.getRequestParam(user.getAuth_token()));
            params.put("addressId", Utility.getRequestParam(addressId));
            params.put("cityId", Utility.getRequestParam(cityId));
            params.put("areaId", Utility.getRequestParam(areaId));
            /* `address` = JSON object holding all address fields */
            JSONObject addressObject = new JSONObject();
            try {
                addressObject.put("name", addressName);
                addressObject.put("apartment", flatNumber);
                addressObject.put("buildingName", buildingName);
                addressObject.put("street", street);
                addressObject.put("area", area);
                addressObject.put("city", city);
                addressObject.put("mapAddress", mapLocation);
                addressObject.put("lat", lat);
                addressObject.put("lng", lng);
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.put("address", Utility.getRequestParam(addressObject.toString()));
            params.put("language", Utility.getRequestParam(Preferences.getLanguage(activity)));

            showWaitingDialog();
            new RestCaller(activity, this, RetrofitClient.getInstance().editAddress(params), SAVE_ADDRESS_REQ_CODE);
        } else {
            logoutUser();
        }
    }


    /**
     * Every response arrives here and is split by request code; a body that isn't JSON or lacks
     * "status" is logged and ignored.
     */
    @Override
    public void onSuccess(Object response, int reqCode) {
        if (reqCode == SAVE_ADDRESS_REQ_CODE) {
            dismissWaitingDialog();
            try {
                JSONObject object = new JSONObject(Utility.convertToString(response));
                if (object.getBoolean("status")) {
                    // From the profile, a successful save sets the shared Config.addressAdded flag
                    // and closes. An edit elsewhere just closes. A first address elsewhere opens
                    // MainActivity with fromRegister and a cleared back stack.
                    if (fromProfile) {
                        Config.addressAdded = true;
                        Utility.finishActivity(activity);
                    } else {
                        if (addressModel != null) {
                            Utility.finishActivity(activity);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("fromRegister", true);
                            Utility.startActivity(activity, MainActivity.class, Constants.CLEAR_BACK_STACK, bundle);
                        }
                    }
                } else {
                    handleErrorMessage(object);
                }
            } catch (Exception exception) {
                Log.e("JSON_FORMAT_ERROR", exception.getMessage() + "");
            }
        } else if (reqCode == GET_CITIES_REQ_CODE) {
            // The lists are replaced, not merged; the city picker reads citiesList at click time,
            // so a click before this response shows the previous or empty list.
            dismissWaitingDialog();
            try {
                JSONObject object = new JSONObject(Utility.convertToString(response));
                if (object.getBoolean("status")) {
                    JSONArray jsonArray = object.getJSONArray("result");
                    Gson gson = new Gson();
                    Type cityListType = new TypeToken<List<CityModel>>() {
                    }.getType();
                    cityModelList = gson.fromJson(jsonArray.toString(), cityListType);
                    citiesList = new ArrayList<>();
                    for (CityModel cityModel : cityModelList) {
                        citiesList.add(cityModel.getTitle());
                    }
                } else {
                    handleErrorMessage(object);
                }
            } catch (Exception exception) {
                Log.e("JSON_FORMAT_ERROR", exception.getMessage() + "");
                onFailureMsg();
            }
        } else if (reqCode == GET_AREAS_REQ_CODE) {
            // Also closes the dialog shown by the city picker before its getAreas call.
            dismissWaitingDialog();
            try {
                JSONObject object = new JSONObject(Utility.convertToString(response));
                if (object.getBoolean("status")) {
                    JSONArray jsonArray = object.getJSONArray("result");
                    Gson gson = new Gson();
                    Type areaListType = new TypeToken<List<AreaModel>>() {
                    }.getType();
                    areaModelList = gson.fromJson(jsonArray.toString(), areaListType);
                    areaList = new ArrayList<>();
                    for (AreaModel area : areaModelList) {
                        areaList.add(area.getName());
                    }
                } else {
                    handleErrorMessage(object);

                }
            } catch (Exception exception) {
                Log.e("JSON_FORMAT_ERROR", exception.getMessage() + "");
            }
        }

    }

    /**
     * Every failed request, whatever its code, gets the same generic message.
     */
    @Override
    public void onFailure(Throwable throwable, int reqCode) {
        onFailureMsg();
    }
}
