/*
 * Shows the camera's photo or video list in one fragment and runs a select mode over it, talking
 * to the fragments only through EventBus MessageFileEvent codes. onCreate picks the fragment from
 * the "type" extra and registers for events. The options menu toggles select mode, which sets
 * CameraParmeras.IsSelectFiles, posts 2 or 3 and shows or hides the selection toolbar. The toolbar
 * buttons post 0 (delete) and 1 (select all). Incoming 4 refreshes the delete count from
 * CameraParmeras.deleteMap, 5 also leaves select mode, and a MessageEventModel of type 1 closes
 * the screen.
 */
package com.selnelor.dv.ui.kbx600

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import com.gku.xtugo.R
import com.selnelor.dv.localimage.obj.MessageFileEvent
import com.selnelor.dv.ui.config.CameraParmeras
import com.selnelor.dv.ui.fragment.FragmentPhotos
import com.selnelor.dv.ui.fragment.FragmentVideos
import com.selnelor.dv.ui.model.MessageEventModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class KBXAlbumActivity : AppCompatActivity() {

    /**
     * Kept from the last menu tap so that event 5 can uncheck it and reset its icon; while it is
     * still null, event 5 only leaves select mode.
     */
    private var selectMenuItem: MenuItem? = null

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onCreate so the bus stops delivering to a destroyed activity.
        EventBus.getDefault().unregister(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kbxalbum)
        EventBus.getDefault().register(this)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        var fragment: Fragment? = null
        intent?.let {
            // A missing extra counts as TYPE_PHOTO, while any other value, not just TYPE_VIDEO,
            // gets the video list.
            if (it.getIntExtra("type", TYPE_PHOTO) == TYPE_PHOTO) {
                setTitle(R.string.kbx_photos)
                CameraParmeras.CURRENT_PAGES = 2
                fragment = FragmentPhotos()
            } else {
                setTitle(R.string.kbx_videos)
                CameraParmeras.CURRENT_PAGES = 1
                fragment = FragmentVideos()
            }
        } ?: run {
            setTitle(R.string.kbx_videos)
            CameraParmeras.CURRENT_PAGES = 1
            fragment = FragmentVideos()
        }
        // Every branch above assigns fragment, so the !! cannot fail here.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment!!).commit()

        this.findViewById<Button>(R.id.deleteFilesButton).setOnClickListener(deleteFilesListener)
        this.findViewById<Button>(R.id.selectAllButton).setOnClickListener(selectAllListener)

    }

    private fun setSelectMode(select: Boolean) {
        // The shared flag is written before the post so a subscriber that reads it during delivery
        // sees the new mode.
        CameraParmeras.IsSelectFiles = select
        EventBus.getDefault().post(MessageFileEvent().apply {
            MESSAGE_EVENT = if (select) 2 else 3
        })
        val selectFilesToolbar = findViewById<LinearLayout>(R.id.selectFilesToolbar)
        selectFilesToolbar.visibility = if (select) View.VISIBLE else View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_kbx_album, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            when (it.itemId) {
                R.id.menu_kbx_select -> {
                    selectMenuItem = it
                    // From unchecked, the first tap checks the item, shows the close icon, posts 2
                    // and shows the toolbar; the next tap reverses all of that and posts 3.
                    it.isChecked = !it.isChecked
                    it.setIcon(if (it.isChecked) R.drawable.ic_close_black_24dp else R.drawable.ic_select_all_black_24dp)
                    setSelectMode(it.isChecked)
                }
                else -> {
                }
            }
        }
        // The super result is returned for every item, including the select item handled above.
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageFileEvent) {
        when (event.MESSAGE_EVENT) {
            // selection changed: refresh the delete count
            4 -> {
                val delete = this.getResources().getString(R.string.delete)
                val deleteFilesButton = findViewById<Button>(R.id.deleteFilesButton)
                // Label followed by the number of entries in deleteMap, e.g. three entries give
                // the delete string then (3).
                deleteFilesButton.text = "$delete(${CameraParmeras.deleteMap.size})"
            }
            // leave select mode and refresh the delete count
            5 -> {
                selectMenuItem?.let {
                    it.isChecked = false
                    it.setIcon(R.drawable.ic_select_all_black_24dp)
                }
                // Leaves select mode through the same path as the menu toggle, so IsSelectFiles is
                // cleared, 3 is posted and the toolbar hides.
                setSelectMode(false)
                val delete = this.getResources().getString(R.string.delete)
                val deleteFilesButton = findViewById<Button>(R.id.deleteFilesButton)
                deleteFilesButton.text = "$delete(${CameraParmeras.deleteMap.size})"
            }
            else -> {
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEventModel) {
        // Only type 1 is acted on; other types are ignored.
        when (event.MESSAGE_TYPE) {
            1 -> {
                finish()
            }
        }
    }

    companion object {
        const val TYPE_PHOTO = 1
        const val TYPE_VIDEO = 2

        /**
         * These listeners are static and hold no activity reference. They only post events 0
         * (delete the selection) and 1 (select all) for subscribers to act on.
         */
        private val deleteFilesListener = View.OnClickListener {
            EventBus.getDefault().post(MessageFileEvent().apply { MESSAGE_EVENT = 0 })
        }

        private val selectAllListener = View.OnClickListener {
            EventBus.getDefault().post(MessageFileEvent().apply { MESSAGE_EVENT = 1 })
        }

        /**
         * The type travels in the "type" extra that onCreate reads.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, KBXAlbumActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }
}
