/*
 * Builds the manage-categories screen in onCreate by inflating its layout through data binding and
 * installing the layout's toolbar as the action bar. It then obtains a CategoryViewModel and
 * passes the binding, the view model and the lifecycle to a ManageCategoryUIComponent.
 */
package com.dalnolor.zentaza.activities.manage

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.c0
import com.dalnolor.zentaza.R
import com.dalnolor.zentaza.databinding.ActivityManageCategoriesBinding

class ManageCategoriesActivity : AppCompatActivity() {
    private lateinit var categoryComponent: ManageCategoryUIComponent
    private lateinit var viewModel: CategoryViewModel
    private lateinit var binding: ActivityManageCategoriesBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_manage_categories)
        // The toolbar is found in the layout that setContentView just inflated, so that call must
        // come first.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // setSupportActionBar above makes supportActionBar non-null, so these !! checks hold.
        supportActionBar!!.t(true)
        supportActionBar!!.u(true)
        viewModel = c0.e(this).a(CategoryViewModel::class.java)

        // binding and viewModel are assigned first because reading an unset lateinit field would
        // throw.
        categoryComponent = ManageCategoryUIComponent(binding, viewModel, lifecycle, J())
        lifecycle.a(categoryComponent)

    }

}
