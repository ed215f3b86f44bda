// Interim build placeholder: the real FolderCutActivity (src/main/java, same package) joins the build with its issue,
// and this file is deleted then. Until that, the editor compiles and "add cut" opens an empty screen.
package com.dalneren.cut.paste.photo.ui.activities

import androidx.appcompat.app.AppCompatActivity

class FolderCutActivity : AppCompatActivity()
