// Interim build placeholder: the real EditActivity (src/main/java, same package) joins the build with its issue,
// and this file is deleted then. Until that, home compiles and a tap that opens it starts an empty screen.
package com.dalneren.cut.paste.photo.ui.activities

import androidx.appcompat.app.AppCompatActivity

class EditActivity : AppCompatActivity()
