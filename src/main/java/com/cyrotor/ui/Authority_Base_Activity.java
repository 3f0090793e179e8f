/*
 * Base activity that puts storage access behind the runtime permission flow and reports the
 * outcome through abstract callbacks. A subclass calls checkStoragePermission. Before Android 6.0,
 * or when write access is already held, onStoragePermissionGranted runs at once. Otherwise a
 * confirmation dialog appears, and accepting it asks the system for both storage permissions with
 * request code 2; the answer comes back through onRequestPermissionsResult. Results for request
 * code 1 go to onPermissionGranted instead, and a refusal in the system prompt shows a toast and
 * closes the activity.
 */
package com.cyrotor.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.cyrotor.R;
import com.cyrotor.view.MessageDialogBuilder;

/**
 * 需要POST敏感权限的Activity需要继承此者Activity，并实现以下对应的回调方法
 */

public abstract class Authority_Base_Activity extends AppCompatActivity {
    /**
     * Read and write are requested together, though only write access is checked before asking;
     * the system reports grantResults in this array's order.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 判断是否开启了读写存储卡权限,未开启将提示用户开启，已开启，
     * 直接回调 {@link #onStoragePermissionGranted()}
     */
    public void checkStoragePermission() {
        // Below API 23 permissions are granted at install time, so the else branch reports success
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否拥有读取存储空间权限
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //弹出对话框提示用户，获取读取存储卡的权限
                final MessageDialogBuilder messageDialogBuilder
                        = new MessageDialogBuilder(this);
                messageDialogBuilder.builder().setTitle(getResources().getString(R.string.txt_Warning))
                        //弹框的内容文本
                        .setMessage(getResources().getString(R.string.navtrack_gps_need_store_txt))
                        .setPositiveButton(getResources().getString(R.string.text_yes), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //允许系统调起“权限申请框”
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // 第二个参数是请求码
                                    requestPermissions(storagePermissions, 2);
                                }
                            }
                        }).setNegativeButton(getResources().getString(R.string.text_no), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Declining in this in-app dialog calls the subclass hook and leaves the
                        // activity open, unlike a refusal in the system prompt, which finishes it.
                        Authority_Base_Activity.this.onStoragePermissionDeclined();
                    }
                }).show();
            } else {
                onStoragePermissionGranted();
            }
        } else {
            onStoragePermissionGranted();
        }

    }


    /**
     * 读写存储卡权限被授予
     */
    public abstract void onStoragePermissionGranted();


    /**
     * 读写存储卡权限被拒绝
     */
    public abstract void onStoragePermissionDeclined();

    /**
     * 系统请求敏感权限结果回调
     *
     * @param requestCode  enum权限类型，注：是请求码，非权限码
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // grantResults is empty when the request interaction is interrupted, so the length
                // check guards the index; only the first permission's result decides.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {//用户同意
                    Toast.makeText(this, getResources().getString(R.string.permission_success),
                            Toast.LENGTH_SHORT).show();
                    onPermissionGranted();
                } else {// 用户拒绝授权
                    Toast.makeText(this, getResources().getString(R.string.permission_failure),
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case 2:
                // Rather than reading grantResults, this asks the system again for write access,
                // so the outcome uses the same test made before prompting.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getResources().getString(R.string.permission_success),
                            Toast.LENGTH_SHORT).show();
                    onStoragePermissionGranted();
                } else {// 用户拒绝授权
                    Toast.makeText(this, getResources().getString(R.string.permission_failure),
                            Toast.LENGTH_SHORT).show();
                    // A refusal here ends the activity; onStoragePermissionDeclined is not called
                    // on this path.
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 各种敏感权限被允许的回调
     */
    public abstract void onPermissionGranted();
}
