<h3>Edit mode</h3>
<p>The edit module's page.</p>
