// Interim build placeholder: the real DoneActivity (src/main/java, same package) joins the build with its issue,
// and this file is deleted then. Until that, the editor compiles and a save opens an empty screen.
package com.dalneren.cut.paste.photo.ui.activities

import androidx.appcompat.app.AppCompatActivity

class DoneActivity : AppCompatActivity()
