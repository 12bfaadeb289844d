/*
 * Copies the views of the control layout into the matching fields of a BaseControlActivity and
 * clears them again. bind looks up each view by its resource id in the source, checks that it is
 * present and casts it to the field's declared type. unbind sets the same fields back to null.
 * bind needs the layout already inflated, which is why BaseControlActivity calls ButterKnife.bind
 * only after setContentView. Both methods cover the same fields, so a field added to one has to be
 * added to the other.
 */
package melratro.vison.com.ceshi.activity;

import butterknife.ButterKnife;

import melratro.vison.com.ceshi.R;

/**
 * T may be BaseControlActivity or any subclass, so subclasses reuse these bindings. The direct
 * assignments below compile only because the target fields are package-private and this class sits
 * in the same package.
 */
public class BaseControlActivity$$ViewBinder<T extends BaseControlActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Every assignment follows one pattern: findRequiredView fails with an error naming the
        // field when the id is missing from the inflated layout, and castView fails the same way
        // when the view found is not of the field's type. A layout mismatch therefore surfaces
        // here at bind time rather than later as a null or a cast error.
        target.mapView = finder.castView(finder.findRequiredView(source, R.id.custom_mapview, "field 'mapView'"), R.id.custom_mapview, "field 'mapView'");
        target.videoBtn = finder.castView(finder.findRequiredView(source, R.id.button_video, "field 'videoBtn'"), R.id.button_video, "field 'videoBtn'");
        target.videoTimeButton = finder.castView(finder.findRequiredView(source, R.id.video_time_button, "field 'videoTimeButton'"), R.id.video_time_button, "field 'videoTimeButton'");
        target.mediaBtn = finder.castView(finder.findRequiredView(source, R.id.button_media_gps, "field 'mediaBtn'"), R.id.button_media_gps, "field 'mediaBtn'");
        target.photoBtn = finder.castView(finder.findRequiredView(source, R.id.button_photo, "field 'photoBtn'"), R.id.button_photo, "field 'photoBtn'");
        target.voiceBtn = finder.castView(finder.findRequiredView(source, R.id.button_voice, "field 'voiceBtn'"), R.id.button_voice, "field 'voiceBtn'");
        target.imageBgGps = finder.castView(finder.findRequiredView(source, R.id.imageBg_gps, "field 'imageBgGps'"), R.id.imageBg_gps, "field 'imageBgGps'");
        // Both rocker fields receive RockerView instances. The activity starts them invisible and
        // hides them again from the full-screen and zoom buttons.
        target.leftRocker = finder.castView(finder.findRequiredView(source, R.id.rocker_left, "field 'leftRocker'"), R.id.rocker_left, "field 'leftRocker'");
        target.rightRocker = finder.castView(finder.findRequiredView(source, R.id.rocker_right, "field 'rightRocker'"), R.id.rocker_right, "field 'rightRocker'");
        target.buttonControl = finder.castView(finder.findRequiredView(source, R.id.button_control, "field 'buttonControl'"), R.id.button_control, "field 'buttonControl'");
        target.followBtn = finder.castView(finder.findRequiredView(source, R.id.button_follow, "field 'followBtn'"), R.id.button_follow, "field 'followBtn'");
        target.flyBtn = finder.castView(finder.findRequiredView(source, R.id.button_fly, "field 'flyBtn'"), R.id.button_fly, "field 'flyBtn'");
        target.landBtn = finder.castView(finder.findRequiredView(source, R.id.button_land, "field 'landBtn'"), R.id.button_land, "field 'landBtn'");
        target.sendBtn = finder.castView(finder.findRequiredView(source, R.id.button_send, "field 'sendBtn'"), R.id.button_send, "field 'sendBtn'");
        target.deleteBtn = finder.castView(finder.findRequiredView(source, R.id.button_delete, "field 'deleteBtn'"), R.id.button_delete, "field 'deleteBtn'");
        target.mTypeMap = finder.castView(finder.findRequiredView(source, R.id.button_satellite, "field 'mTypeMap'"), R.id.button_satellite, "field 'mTypeMap'");
        target.unlockBtn = finder.castView(finder.findRequiredView(source, R.id.unlock_btn, "field 'unlockBtn'"), R.id.unlock_btn, "field 'unlockBtn'");
        target.planePower = finder.castView(finder.findRequiredView(source, R.id.button_plane_power, "field 'planePower'"), R.id.button_plane_power, "field 'planePower'");
        target.powerText = finder.castView(finder.findRequiredView(source, R.id.power, "field 'powerText'"), R.id.power, "field 'powerText'");
        target.gpsHint = finder.castView(finder.findRequiredView(source, R.id.gps_hint, "field 'gpsHint'"), R.id.gps_hint, "field 'gpsHint'");
        target.distanceText = finder.castView(finder.findRequiredView(source, R.id.distance_text, "field 'distanceText'"), R.id.distance_text, "field 'distanceText'");
        target.heightText = finder.castView(finder.findRequiredView(source, R.id.height_text, "field 'heightText'"), R.id.height_text, "field 'heightText'");
        target.dsText = finder.castView(finder.findRequiredView(source, R.id.ds_text, "field 'dsText'"), R.id.ds_text, "field 'dsText'");
        target.vsText = finder.castView(finder.findRequiredView(source, R.id.vs_text, "field 'vsText'"), R.id.vs_text, "field 'vsText'");
        target.lineText = finder.castView(finder.findRequiredView(source, R.id.line_text, "field 'lineText'"), R.id.line_text, "field 'lineText'");
        target.gpsText = finder.castView(finder.findRequiredView(source, R.id.gps_text, "field 'gpsText'"), R.id.gps_text, "field 'gpsText'");
        target.cycleBtn = finder.castView(finder.findRequiredView(source, R.id.button_cycle, "field 'cycleBtn'"), R.id.button_cycle, "field 'cycleBtn'");
        target.fullBtn = finder.castView(finder.findRequiredView(source, R.id.button_full, "field 'fullBtn'"), R.id.button_full, "field 'fullBtn'");
        target.flightLineBtn = finder.castView(finder.findRequiredView(source, R.id.button_flight_line, "field 'flightLineBtn'"), R.id.button_flight_line, "field 'flightLineBtn'");
        target.dataText = finder.castView(finder.findRequiredView(source, R.id.data_text, "field 'dataText'"), R.id.data_text, "field 'dataText'");
        target.gpsLl = finder.castView(finder.findRequiredView(source, R.id.gps_ll, "field 'gpsLl'"), R.id.gps_ll, "field 'gpsLl'");
        target.powerLl = finder.castView(finder.findRequiredView(source, R.id.power_ll, "field 'powerLl'"), R.id.power_ll, "field 'powerLl'");
        // The activity later gives this RecyclerView a horizontal layout manager and the ornament
        // adapter, so it must already be bound when initView runs.
        target.faceOrnamentRv = finder.castView(finder.findRequiredView(source, R.id.face_ornament_rv, "field 'faceOrnamentRv'"), R.id.face_ornament_rv, "field 'faceOrnamentRv'");
        target.gyroCalibrationBtn = finder.castView(finder.findRequiredView(source, R.id.gyro_calibration_btn, "field 'gyroCalibrationBtn'"), R.id.gyro_calibration_btn, "field 'gyroCalibrationBtn'");
        target.levelCalibrationBtn = finder.castView(finder.findRequiredView(source, R.id.level_calibration_btn, "field 'levelCalibrationBtn'"), R.id.level_calibration_btn, "field 'levelCalibrationBtn'");
        target.musicBtn = finder.castView(finder.findRequiredView(source, R.id.music_btn, "field 'musicBtn'"), R.id.music_btn, "field 'musicBtn'");
        target.buttonBackGps = finder.castView(finder.findRequiredView(source, R.id.button_back_gps, "field 'buttonBackGps'"), R.id.button_back_gps, "field 'buttonBackGps'");
        target.buttonFlySetting = finder.castView(finder.findRequiredView(source, R.id.button_fly_setting, "field 'buttonFlySetting'"), R.id.button_fly_setting, "field 'buttonFlySetting'");
        target.backFlyBtn = finder.castView(finder.findRequiredView(source, R.id.button_fly_back, "field 'backFlyBtn'"), R.id.button_fly_back, "field 'backFlyBtn'");
        target.wifiLevel = finder.castView(finder.findRequiredView(source, R.id.wifi_level, "field 'wifiLevel'"), R.id.wifi_level, "field 'wifiLevel'");
        target.gestureBtn = finder.castView(finder.findRequiredView(source, R.id.gesture_btn, "field 'gestureBtn'"), R.id.gesture_btn, "field 'gestureBtn'");
        target.followsBtn = finder.castView(finder.findRequiredView(source, R.id.button_follow_s, "field 'followsBtn'"), R.id.button_follow_s, "field 'followsBtn'");
        target.handCountDownTv = finder.castView(finder.findRequiredView(source, R.id.hand_count_down_tv, "field 'handCountDownTv'"), R.id.hand_count_down_tv, "field 'handCountDownTv'");
        target.deleteLast = finder.castView(finder.findRequiredView(source, R.id.button_delete_last, "field 'deleteLast'"), R.id.button_delete_last, "field 'deleteLast'");
        target.leftLayout = finder.castView(finder.findRequiredView(source, R.id.layout_left, "field 'leftLayout'"), R.id.layout_left, "field 'leftLayout'");
        target.rightLayout = finder.castView(finder.findRequiredView(source, R.id.layout_right, "field 'rightLayout'"), R.id.layout_right, "field 'rightLayout'");
        target.topLayout = finder.castView(finder.findRequiredView(source, R.id.layout_top_gps, "field 'topLayout'"), R.id.layout_top_gps, "field 'topLayout'");
        target.controlLayout = finder.castView(finder.findRequiredView(source, R.id.middle_rl, "field 'controlLayout'"), R.id.middle_rl, "field 'controlLayout'");
        target.buttonFilter = finder.castView(finder.findRequiredView(source, R.id.button_filter, "field 'buttonFilter'"), R.id.button_filter, "field 'buttonFilter'");
        // The layout must hold a VRocker at this id, because castView checks against the field's
        // declared type. The activity listens to its progress to drive the camera holder.
        target.cameraVTV = finder.castView(finder.findRequiredView(source, R.id.vtv_camera_up_down, "field 'cameraVTV'"), R.id.vtv_camera_up_down, "field 'cameraVTV'");
        target.holderBtn = finder.castView(finder.findRequiredView(source, R.id.button_holder, "field 'holderBtn'"), R.id.button_holder, "field 'holderBtn'");
        target.zoomBtn = finder.castView(finder.findRequiredView(source, R.id.button_zoom, "field 'zoomBtn'"), R.id.button_zoom, "field 'zoomBtn'");
        target.zoomInBtn = finder.castView(finder.findRequiredView(source, R.id.button_zoom_in, "field 'zoomInBtn'"), R.id.button_zoom_in, "field 'zoomInBtn'");
        target.zoomOutBtn = finder.castView(finder.findRequiredView(source, R.id.button_zoom_out, "field 'zoomOutBtn'"), R.id.button_zoom_out, "field 'zoomOutBtn'");
        // The layout must contain this view even though the activity makes it visible only for one
        // drone type, since findRequiredView requires it either way.
        target.switchCamera = finder.castView(finder.findRequiredView(source, R.id.button_switch_camera, "field 'switchCamera'"), R.id.button_switch_camera, "field 'switchCamera'");
    }

    /**
     * Nulls every field that bind set, in the same order, so the activity stops referencing its
     * view tree. Any later read of these fields, such as the videoBtn tag read in onPause, would
     * throw a NullPointerException.
     */
    @Override
    public void unbind(T target) {
        // Once this runs, the activity's null checks on mapView skip the map lifecycle calls in
        // onResume, onPause, onSaveInstanceState and onDestroy.
        target.mapView = null;
        target.videoBtn = null;
        target.videoTimeButton = null;
        target.mediaBtn = null;
        target.photoBtn = null;
        target.voiceBtn = null;
        target.imageBgGps = null;
        target.leftRocker = null;
        target.rightRocker = null;
        target.buttonControl = null;
        target.followBtn = null;
        target.flyBtn = null;
        target.landBtn = null;
        target.sendBtn = null;
        target.deleteBtn = null;
        target.mTypeMap = null;
        target.unlockBtn = null;
        target.planePower = null;
        target.powerText = null;
        target.gpsHint = null;
        target.distanceText = null;
        target.heightText = null;
        target.dsText = null;
        target.vsText = null;
        target.lineText = null;
        target.gpsText = null;
        target.cycleBtn = null;
        target.fullBtn = null;
        target.flightLineBtn = null;
        target.dataText = null;
        target.gpsLl = null;
        target.powerLl = null;
        target.faceOrnamentRv = null;
        target.gyroCalibrationBtn = null;
        target.levelCalibrationBtn = null;
        target.musicBtn = null;
        target.buttonBackGps = null;
        target.buttonFlySetting = null;
        target.backFlyBtn = null;
        target.wifiLevel = null;
        target.gestureBtn = null;
        target.followsBtn = null;
        target.handCountDownTv = null;
        target.deleteLast = null;
        target.leftLayout = null;
        target.rightLayout = null;
        target.topLayout = null;
        target.controlLayout = null;
        target.buttonFilter = null;
        target.cameraVTV = null;
        target.holderBtn = null;
        target.zoomBtn = null;
        target.zoomInBtn = null;
        target.zoomOutBtn = null;
        // This is the last field cleared. Keep this list in step with bind whenever views are
        // added to or removed from the layout.
        target.switchCamera = null;
    }
}
